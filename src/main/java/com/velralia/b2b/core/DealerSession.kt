/*
 * Pairs an access token with the dealer it belongs to.
 */
package com.velralia.b2b.core

data class DealerSession(val accessToken: String, val dealer: Dealer)

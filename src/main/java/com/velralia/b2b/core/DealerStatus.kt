/*
 * Dealer lifecycle states; only APPROVED lets CartRules.canSeePrices show prices.
 */
package com.velralia.b2b.core

enum class DealerStatus { PENDING, APPROVED, REJECTED, SUSPENDED }

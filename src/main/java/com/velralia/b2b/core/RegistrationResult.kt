/*
 * Pairs a claim token with a ShopStatus and a message.
 */
package com.velralia.b2b.core

data class RegistrationResult(
    val claimToken: String,
    val shop: ShopStatus,
    val message: String
)

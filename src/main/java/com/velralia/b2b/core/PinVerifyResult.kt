/*
 * Carries a PIN check's status plus optional pin, mobile and shop details.
 */
package com.velralia.b2b.core

data class PinVerifyResult(
    val status: String,
    val pin: String? = null,
    val mobile: String? = null,
    val shopName: String? = null,
    val message: String = "",
    val expiresIn: Int = 0
)

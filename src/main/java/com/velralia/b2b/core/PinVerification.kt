/*
 * Holds a PIN verification request's id, secret, code, WhatsApp contact details, expiry and
 * instructions.
 */
package com.velralia.b2b.core

data class PinVerification(
    val requestId: String,
    val requestSecret: String,
    val code: String,
    val whatsappLink: String,
    val whatsappNumber: String,
    val expiresIn: Int,
    val instructions: String
)

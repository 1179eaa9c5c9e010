/*
 * Immutable value holding a shop's status texts, pin details and message; pinSelfService defaults
 * false.
 */
package com.velralia.b2b.core

data class ShopStatus(
    val shopName: String,
    val status: String,
    val label: String,
    val registration: String,
    val verification: String,
    val pin: String,
    val pinReady: Boolean,
    val message: String,
    val pinSelfService: Boolean = false,
)

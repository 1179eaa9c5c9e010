/*
 * Pairs an order id with a status string.
 */
package com.velralia.b2b.core

data class PaymentReport(
    val orderId: String,
    val status: String
)

/*
 * Immutable value carrying payment details; the last five properties default to empty when
 * omitted.
 */
package com.velralia.b2b.data

/**
 * Generated equals, hashCode and copy() cover all ten properties, comparing qrRows by list
 * contents.
 */
data class WPayment(
    val amountPaise: Long,
    val upiId: String,
    val payeeName: String,
    val qrUrl: String,
    val instructions: String,
    val ref: String = "",
    val upiUri: String = "",
    val paymentRef: String = "",
    val qrRows: List<String> = emptyList(),
    val paymentStatus: String = "",
)

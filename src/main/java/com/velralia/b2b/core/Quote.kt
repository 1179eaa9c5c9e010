/*
 * Holds a priced quote as an immutable value, with each money amount stored as whole paise in a
 * Long.
 */
package com.velralia.b2b.core

/**
 * The nullable percent and threshold fields default to null when omitted.
 */
data class Quote(
    val quoteId: String,
    val subtotalPaise: Long,
    val discountPaise: Long,
    val gstPaise: Long,
    val deliveryPaise: Long,
    val totalPaise: Long,
    val currency: String = "INR",
    val extraDiscountPaise: Long = 0L,
    val dealerDiscountPercent: Double? = null,
    val extraDiscountPercent: Double? = null,
    val deliveryRatePercent: Double? = null,
    val freeDeliveryThresholdPaise: Long? = null
)

/*
 * Carries an order's paise amounts and optional UPI payee details for manual payment.
 */
package com.velralia.b2b.core

data class ManualUpiOrder(
    val orderId: String,
    val totalPaise: Long,
    val outstandingPaise: Long,
    val upiId: String?,
    val payeeName: String?,
    val qrImageUrl: String?,
    val supportNumber: String? = null,
    val source: String = "MIRROR_ALBUM_PAYMENT_SETTINGS",
    val status: String = "AWAITING_PAYMENT"
) {
    /**
     * Requires both UPI id and payee name to be non-blank.
     */
    val hasConfiguredPayee: Boolean
        get() = !upiId.isNullOrBlank() && !payeeName.isNullOrBlank()
}

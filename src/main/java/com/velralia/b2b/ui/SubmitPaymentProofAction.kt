package com.velralia.b2b.ui

import androidx.compose.runtime.MutableState
import com.velralia.b2b.data.WPayment
import com.velralia.b2b.data.WholesaleApi

/** Submits the UTR as proof of payment, then clears the loaded payment and hides the payment panel. */
internal class SubmitPaymentProofAction(
    private val api: WholesaleApi,
    private val token: String,
    private val id: String?,
    private val utr: MutableState<String>,
    private val payment: MutableState<WPayment?>,
    private val showPay: MutableState<Boolean>,
) {
    /**
     * Payment state clears only after paymentProof returns. If it throws, the panel and loaded
     * payment remain.
     */
    suspend operator fun invoke() {
        api.paymentProof(token, id!!, utr.value)
        payment.value = null
        showPay.value = false
    }
}

/*
 * Fetches one booking's payment details and stores them in shared Compose state, so composables
 * that read payment recompose with the result.
 */
package com.velralia.b2b.ui

import androidx.compose.runtime.MutableState
import com.velralia.b2b.data.WPayment
import com.velralia.b2b.data.WholesaleApi

/** Loads the booking's payment details into [payment]. */
internal class LoadPaymentAction(
    private val api: WholesaleApi,
    private val token: String,
    private val id: String?,
    private val payment: MutableState<WPayment?>,
) {
    suspend operator fun invoke() {
        payment.value = api.payment(token, id!!)
    }
}

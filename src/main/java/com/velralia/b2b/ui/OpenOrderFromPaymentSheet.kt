/*
 * A no-argument callback that clears the payment flag and selects the order by b's "id", making
 * the same writes as OpenOrderWithoutPayment.
 */
package com.velralia.b2b.ui

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class OpenOrderFromPaymentSheet(
    private val b: JSONObject,
    private val payNow: MutableState<Boolean>,
    private val open: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        payNow.value = false
        open.value = b.optString("id")
    }
}

/*
 * A no-argument callback that selects the order by b's "id" with the payment flag cleared, so the
 * order opens without a payment request.
 */
package com.velralia.b2b.ui

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class OpenOrderWithoutPayment(
    private val b: JSONObject,
    private val payNow: MutableState<Boolean>,
    private val open: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        payNow.value = false
        open.value = b.optString("id")
    }
}

/*
 * A no-argument callback that requests payment for an order and then selects it, taking the order
 * id from the JSON object b.
 */
package com.velralia.b2b.ui

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class OpenOrderAsPaid(
    private val b: JSONObject,
    private val payNow: MutableState<Boolean>,
    private val open: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Opens the order with payment requested.
        payNow.value = true
        // payNow is written before open, so code reacting to the new id sees the payment flag
        // already set.
        open.value = b.optString("id")
    }
}

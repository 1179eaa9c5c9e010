/*
 * Builds the item-drawing lambda for a lazy list of wholesale orders: each index picks one JSON
 * order from items and shows it as a full-width white card. The tap handler and the card body get
 * the same payNowState and openState, so both act on shared screen state.
 */
package com.velralia.b2b.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.json.JSONObject

/**
 * Returns a lambda instead of drawing directly so the caller can pass it as index-based item
 * content; idx must lie within items' bounds or the lookup throws.
 */
internal fun WholesaleOrderItem(
    items: List<JSONObject>,
    payNowState: MutableState<Boolean>,
    openState: MutableState<String>
): @Composable LazyItemScope.(Int) -> Unit {
    return {
        idx ->
        val o = items[idx]
        // The click handler is rebuilt only when the order object changes
        val onClick = remember(o) { OpenOrderWithoutPayment(o, payNowState, openState) }
        // Vertical padding of 4 dp on each side leaves 8 dp between neighbouring cards.
        Card(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 4.dp).clickable(onClick = onClick),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            content = { OrderCardContent(o, payNowState, openState) },
        )
    }
}

/*
 * Lays out one order card from a JSON order: reference and total, status text, payment badge, and
 * payment buttons for confirmed or payment-stage orders. Both buttons only write the two passed-in
 * states, the open order id and the payment-panel flag, and leave the enclosing screen to react to
 * them.
 */
package com.velralia.b2b.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

// Content of a single order card; the payment state is owned by the enclosing screen.
@Composable
internal fun ColumnScope.OrderCardContent(order: JSONObject, payNow: MutableState<Boolean>, open: MutableState<String>) {
    Column(Modifier.padding(12.dp)) {
        Row(verticalAlignment = Alignment.Top) {
            // Falls back to id when ref is blank or absent, since optString then returns an empty
            // string.
            Text(order.optString("ref").ifBlank { order.optString("id") }, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // optLong yields 0 when total_paise is absent.
            Text(inr(order.optLong("total_paise")), fontWeight = FontWeight.Bold)
        }
        Text(latestStatus(order), color = latestColor(order), fontSize = 14.sp, fontWeight = FontWeight.Bold)
        PayBadge(order, Modifier.padding(top = 4.dp))
        // Orders with any other status show no buttons.
        if (order.optString("status") in setOf("CONFIRMED", "PAYMENT_VERIFICATION_PENDING", "PAID")) {
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.Top) {
                // Toggles the payment panel of this booking, opening it when shown from the list.
                OutlinedButton({ payNow.value = !payNow.value; open.value = order.optString("id") }, Modifier.weight(1f).heightIn(min = 44.dp)) {
                    Text("Payment details/QR")
                }
                // For the two later statuses the details button is the only weighted child, so it
                // takes the whole row.
                if (order.optString("status") == "CONFIRMED") {
                    Spacer(Modifier.width(8.dp))
                    // An absent flag reads as false and leaves I Paid disabled.
                    val available = order.optBoolean("payment_available")
                    Button({
                        // Closes the panel but still sets this order as open, unlike the toggle
                        // above.
                        payNow.value = false
                        open.value = order.optString("id")
                    }, Modifier.weight(1f).heightIn(min = 44.dp), enabled = available, colors = ButtonDefaults.buttonColors(containerColor = WGreen)) { Text("I Paid") }
                }
            }
        }
    }
}

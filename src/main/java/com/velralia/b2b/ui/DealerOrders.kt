package com.velralia.b2b.ui

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velralia.b2b.data.WholesaleApi
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

// ---------------------------------------------------------------------------
// Dealer app: bookings, booking detail, payment and account
// ---------------------------------------------------------------------------

/** The booking's status as the seller words it, or its code made readable. */
internal fun latestStatus(order: JSONObject): String = order.optString("status_label").ifBlank {
    order.optString("status").replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }
}

internal fun latestColor(order: JSONObject): Color = when (order.optString("status")) {
    "CONFIRMED", "PAID" -> WGreen
    "CHANGES_PROPOSED" -> WPurple
    "CANCELLED" -> Color.Gray
    else -> WOrange
}

/** The payment state of a booking that has one. */
@Composable
internal fun PayBadge(order: JSONObject, modifier: Modifier = Modifier) {
    val (text, color) = when (order.optString("payment_status")) {
        "PAID" -> "Paid" to WGreen
        "VERIFICATION_PENDING" -> "Payment under verification" to WOrange
        "UNPAID" -> "Not paid" to Color.Gray
        else -> return
    }
    Surface(modifier, RoundedCornerShape(6.dp), color.copy(alpha = 0.12f)) {
        Text(text, Modifier.padding(horizontal = 8.dp, vertical = 2.dp), color = color, fontSize = 12.sp)
    }
}

/** Runs one booking action with [working] set; success calls [onChanged], a failure [report]. */
internal fun bookingDetailAct(
    scope: CoroutineScope,
    working: MutableState<Boolean>,
    onChanged: () -> Unit,
    report: (Throwable) -> Unit,
    action: suspend () -> Unit,
) {
    scope.launch {
        working.value = true
        try {
            action()
            onChanged()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            report(e)
        } finally {
            working.value = false
        }
    }
}

/** Loads the bookings; skipped while a check runs unless [force]. */
internal suspend fun WholesaleOrdersLoad(
    api: WholesaleApi,
    token: String,
    context: Context,
    checking: MutableState<Boolean>,
    list: MutableState<List<JSONObject>>,
    error: MutableState<String>,
    checkedAt: MutableState<String>,
    force: Boolean = false,
) {
    if (checking.value && !force) return
    checking.value = true
    try {
        list.value = api.bookings(token)
        error.value = ""
        checkedAt.value = android.text.format.DateFormat.getTimeFormat(context).format(Date())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        error.value = cleanError(e)
    } finally {
        checking.value = false
    }
}

/** ORDERS: the bookings, or the one whose id is in [open]. */
@Composable
internal fun OrdersPage(api: WholesaleApi, token: String, open: MutableState<String>, payNow: MutableState<Boolean>) {
    Text("Bookings")
}

/** PAYMENT: bookings awaiting payment; opening one sets [open] and calls [onOpen]. */
@Composable
internal fun PaymentPage(api: WholesaleApi, token: String, open: MutableState<String>, payNow: MutableState<Boolean>, onOpen: () -> Unit) {
    Text("Payments")
}

/** ACCOUNT: the dealer's profile and logout. */
@Composable
internal fun AccountPage(repository: com.velralia.b2b.data.B2BRepository, token: String, onLogout: () -> Unit) {
    Text("Account")
}

/*
 * Shows the dealer's bookings, one booking's detail, the bookings awaiting payment and the account
 * page. OrdersPage and PaymentPage each build their own OrdersState through rememberOrders, which
 * loads the list once per token. After that, OrdersPage runs further loaders through
 * OrdersState.run on resume, on Check again, after a change in the detail and on leaving it. A
 * non-empty open id swaps the list for BookingDetail, which fetches that booking itself and runs
 * its load and actions through bookingDetailAct, so one working flag disables the buttons while a
 * call is out. A true payNow makes the detail fetch and show the UPI payment panel.
 */
package com.velralia.b2b.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.velralia.b2b.core.Dealer
import com.velralia.b2b.data.B2BRepository
import com.velralia.b2b.data.WPayment
import com.velralia.b2b.data.WholesaleApi
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

// ---------------------------------------------------------------------------
// Dealer app: bookings, booking detail, payment and account
// ---------------------------------------------------------------------------

/** The booking's status as the seller words it, or its code made readable. */
internal fun latestStatus(order: JSONObject): String = order.optString("status_label").ifBlank {
    // Used when there is no label: a status of CHANGES_PROPOSED becomes "CHANGES PROPOSED", then
    // "changes proposed", then "Changes proposed".
    order.optString("status").replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }
}

/**
 * Colour for the latestStatus text; any status not listed here, such as PENDING or a missing one,
 * falls through to orange.
 */
internal fun latestColor(order: JSONObject): Color = when (order.optString("status")) {
    "CONFIRMED", "PAID" -> WGreen
    "CHANGES_PROPOSED" -> WPurple
    "CANCELLED" -> Color.Gray
    else -> WOrange
}

/** The payment state of a booking that has one. */
@Composable
internal fun PayBadge(order: JSONObject, modifier: Modifier = Modifier) {
    // Any other or missing payment_status returns before drawing, so bookings without a payment
    // state show no badge at all.
    val (text, color) = when (order.optString("payment_status")) {
        "PAID" -> "Paid" to WGreen
        "VERIFICATION_PENDING" -> "Payment under verification" to WOrange
        "UNPAID" -> "Not paid" to Color.Gray
        else -> return
    }
    // The background is the text colour at 12% alpha, so each state gets a pale chip of its own
    // hue.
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
    // working is set inside the coroutine, so it turns true only once the launch starts; finally
    // clears it on success, failure and cancellation alike.
    scope.launch {
        working.value = true
        try {
            // onChanged follows only a completed action; a thrown exception skips it and goes to
            // report instead.
            action()
            onChanged()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that leaving the screen ends the coroutine rather than
            // showing an error message.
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
    // Guards against overlapping loads: a call that arrives while checking is true returns at once
    // unless force is set.
    if (checking.value && !force) return
    checking.value = true
    try {
        // On success the whole list is replaced and any earlier error cleared; on failure the old
        // list stays on screen beside the message.
        list.value = api.bookings(token)
        error.value = ""
        // Stamps the time of the last successful check in the device's time format; a failed check
        // leaves the previous stamp in place.
        checkedAt.value = android.text.format.DateFormat.getTimeFormat(context).format(Date())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        error.value = cleanError(e)
    } finally {
        checking.value = false
    }
}

/**
 * Matches WholesaleOrdersLoad without its force parameter, so any loader of this shape can be
 * handed to OrdersState.run.
 */
private typealias OrdersCall = suspend (WholesaleApi, String, Context, MutableState<Boolean>, MutableState<List<JSONObject>>, MutableState<String>, MutableState<String>) -> Unit

/** The bookings and their check state; [run] hands them to one of the WholesaleOrders* loaders. */
private class OrdersState(val api: WholesaleApi, val token: String, val context: Context, val scope: CoroutineScope) {
    /**
     * These four states are read by the pages and written by whichever loader run hands them to.
     */
    val checking = mutableStateOf(false)
    val list = mutableStateOf(emptyList<JSONObject>())
    val error = mutableStateOf("")
    val checkedAt = mutableStateOf("")
    /**
     * Each call launches a separate coroutine in the composition's scope; any guard against
     * overlap lies in the loader, as WholesaleOrdersLoad does with checking.
     */
    fun run(call: OrdersCall) = scope.launch { call(api, token, context, checking, list, error, checkedAt) }
}

@Composable
private fun rememberOrders(api: WholesaleApi, token: String): OrdersState {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on token, so a new session gets fresh state, while the same token keeps one instance
    // across recompositions.
    val state = remember(token) { OrdersState(api, token, context, scope) }
    // Runs once per state instance, giving the first load when the page appears or when the token
    // changes.
    LaunchedEffect(state) { state.run(::WholesaleOrdersLoad) }
    return state
}

/** ORDERS: the bookings, or the one whose id is in [open]. */
@Composable
internal fun OrdersPage(api: WholesaleApi, token: String, open: MutableState<String>, payNow: MutableState<Boolean>) {
    val s = rememberOrders(api, token)
    val owner = LocalLifecycleOwner.current
    // The observer is registered on the current lifecycle owner and the effect restarts if the
    // owner changes; it returns LifecycleObserverDisposable for its disposal.
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) s.run(::wholesaleOrdersObserver) }
        owner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(owner, observer)
    }
    // An open booking replaces the list entirely; the return below keeps the list from being drawn
    // as well.
    if (open.value.isNotEmpty()) {
        // A change made in the detail runs WholesaleOrdersCheckWithRefresh on this page's state.
        BookingDetail(api, token, open.value, open, payNow, onChanged = { s.run(::WholesaleOrdersCheckWithRefresh) }) {
            // Going back clears payNow before open, so the next booking opened does not start in
            // payment mode, and then the list is reloaded.
            payNow.value = false
            open.value = ""
            s.run(::WholesaleOrdersReload)
        }
        return
    }
    Column(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // An empty stamp becomes null and so an empty label; a stamp of 10:42 shows "Checked
            // at 10:42".
            Text(s.checkedAt.value.ifEmpty { null }?.let { "Checked at $it" }.orEmpty(), Modifier.weight(1f), Color.Gray, 12.sp)
            TextButton({ s.run(::WholesaleOrdersCheckAgain) }, content = WholesaleScreenSlots.checkAgainLabel.erasedAs())
        }
        if (s.error.value.isNotEmpty()) Text(s.error.value, color = MaterialTheme.colorScheme.error)
        // Items are counted by index; WholesaleOrderItem receives the current list together with
        // payNow and open.
        LazyColumn(Modifier.weight(1f)) { items(s.list.value.size, itemContent = WholesaleOrderItem(s.list.value, payNow, open)) }
    }
}

/** One booking ([id]): its card, lines, address, the seller's proposal, payment and cancel. */
@Composable
private fun BookingDetail(
    api: WholesaleApi, token: String, id: String, open: MutableState<String>, payNow: MutableState<Boolean>,
    onChanged: () -> Unit, onBack: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // These states are keyed by id, so opening another booking starts with no booking, payment,
    // UTR or message; working and askCancel are not keyed.
    val booking = remember(id) { mutableStateOf<JSONObject?>(null) }
    val payment = remember(id) { mutableStateOf<WPayment?>(null) }
    val utr = remember(id) { mutableStateOf("") }
    val message = remember(id) { mutableStateOf("") }
    val working = remember { mutableStateOf(false) }
    val askCancel = remember { mutableStateOf(false) }
    // Every failure on this screen lands in message, which is shown above the booking.
    val report: (Throwable) -> Unit = { message.value = cleanError(it) }
    // A plain load passes an empty onChanged, so refetching the booking does not notify the list.
    val load = { bookingDetailAct(scope, working, {}, report) { booking.value = api.booking(token, id) } }
    // After a successful action, the old message is cleared, this booking is refetched and the
    // list is told through onChanged.
    val changed = {
        message.value = ""
        load()
        onChanged()
    }
    val act = { action: suspend () -> Unit -> bookingDetailAct(scope, working, changed, report, action) }
    // First fetch for this id; until it arrives, the column shows only the back button and any
    // message.
    LaunchedEffect(id) { load() }
    // Fetches the payment when payNow is true; it runs in the effect's own scope, so switching
    // booking or clearing payNow cancels it.
    LaunchedEffect(id, payNow.value) { if (payNow.value) bookingDetailAct(this, working, {}, report, LoadPaymentAction(api, token, id, payment)::invoke) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), Arrangement.spacedBy(8.dp)) {
        TextButton(onBack, content = WholesaleScreenSlots.backToBookingsLabel.erasedAs())
        if (message.value.isNotEmpty()) Text(message.value, color = MaterialTheme.colorScheme.error)
        // Nothing below this line is drawn until the booking has loaded.
        val b = booking.value ?: return@Column
        Card(colors = CardDefaults.cardColors(containerColor = Color.White)) { OrderCardContent(b, payNow, open) }
        BookingLines(b.optJSONArray("lines"))
        Text(b.optString("delivery_address"))
        if (b.optString("note").isNotBlank()) Text(b.optString("note"), color = Color.Gray)
        // The proposal block appears only when the booking carries a proposal object; accepting
        // passes that object itself to the action.
        b.optJSONObject("proposal")?.let { p ->
            Text("Changes proposed by the seller", color = WPurple, fontWeight = FontWeight.Bold)
            if (p.optString("note").isNotBlank()) Text(p.optString("note"))
            BookingLines(p.optJSONArray("lines"))
            Text(inr(p.optLong("total_paise")), fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button({ act(AcceptChangesAction(api, token, id, p)::invoke) }, enabled = !working.value, content = WholesaleScreenSlots.acceptChangesLabel.erasedAs())
                OutlinedButton({ act(DeclineChangesAction(api, token, id)::invoke) }, enabled = !working.value, content = WholesaleScreenSlots.declineChangesLabel.erasedAs())
            }
        }
        // The panel needs both payNow and a loaded payment, so nothing shows here while the fetch
        // is running.
        if (payNow.value) payment.value?.let { PaymentPanel(it, report) }
        if (b.optBoolean("payment_available")) {
            // Non-digits are dropped as they are typed, so pasting "UTR 1234" keeps only "1234".
            OutlinedTextField(utr.value, { utr.value = it.filter(Char::isDigit) }, Modifier.fillMaxWidth(), label = WholesaleScreenSlots.utrFieldLabel.erasedAs(), singleLine = true)
            // Submit is enabled only when some digits have been entered and no call is in
            // progress.
            Button({ act(SubmitPaymentProofAction(api, token, id, utr, payment, payNow)::invoke) }, enabled = !working.value && utr.value.isNotEmpty(),
                content = WholesaleScreenSlots.submitUtrLabel.erasedAs())
        }
        // Cancelling is offered only in these two states, and the dialog below asks for
        // confirmation first.
        if (b.optString("status") in setOf("PENDING", "CHANGES_PROPOSED")) TextButton({ askCancel.value = true }, content = WholesaleScreenSlots.cancelBookingLabel)
    }
    if (askCancel.value) AlertDialog(
        { askCancel.value = false },
        { CancelButton(askCancel, working, scope, changed, report, api, token, id) },
        dismissButton = { TextButton({ askCancel.value = false }, content = WholesaleScreenSlots.keepBookingLabel.erasedAs()) },
        title = WholesaleScreenSlots.cancelDialogTitle.erasedAs(),
        text = WholesaleScreenSlots.cancelDialogText.erasedAs(),
    )
}

@Composable
private fun BookingLines(lines: JSONArray?) {
    // A null array gives zero iterations, so the !! below is never reached with null.
    for (i in 0 until (lines?.length() ?: 0)) {
        val l = lines!!.getJSONObject(i)
        Row {
            // Each row reads style · size · boxes × box price, with the line total on the right.
            Text("${l.optString("style_code")} · ${l.optString("size")} · ${l.optInt("boxes")} × ${inr(l.optLong("box_paise"))}", Modifier.weight(1f))
            Text(inr(l.optLong("line_paise")))
        }
    }
}

/** The UPI payment: amount, payee, QR, instructions and the UPI app link. */
@Composable
private fun PaymentPanel(p: WPayment, report: (Throwable) -> Unit) {
    val context = LocalContext.current
    Text(inr(p.amountPaise), fontSize = 22.sp, fontWeight = FontWeight.Bold)
    // The reference falls back to ref when paymentRef is blank, and any row with a blank value is
    // dropped.
    listOf("UPI ID" to p.upiId, "Payee" to p.payeeName, "Reference" to p.paymentRef.ifBlank { p.ref }).filter { it.second.isNotBlank() }
        .forEach { (label, value) -> Text("$label: $value") }
    // A QR image is preferred; only without one are the qrRows drawn as monospace text, with line
    // height equal to font size so the rows stack without gaps.
    if (p.qrUrl.isNotBlank()) NetPicture(p.qrUrl, "UPI QR", Modifier.size(220.dp))
    else if (p.qrRows.isNotEmpty()) Text(p.qrRows.joinToString("\n"), fontFamily = FontFamily.Monospace, fontSize = 6.sp, lineHeight = 6.sp)
    if (p.instructions.isNotBlank()) Text(p.instructions)
    // Opening the UPI link is wrapped so that a failure, such as no app handling the URI, goes to
    // report instead of crashing.
    if (p.upiUri.isNotBlank()) Button({ runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(p.upiUri))) }.onFailure(report) },
        content = WholesaleScreenSlots.openUpiAppLabel.erasedAs())
}

/** PAYMENT: bookings awaiting payment; opening one sets [open] and calls [onOpen]. */
@Composable
internal fun PaymentPage(api: WholesaleApi, token: String, open: MutableState<String>, payNow: MutableState<Boolean>, onOpen: () -> Unit) {
    // This page builds its own OrdersState, which loads when the page appears; it has no resume
    // observer and no Check again button.
    val s = rememberOrders(api, token)
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        item { if (s.error.value.isNotEmpty()) Text(s.error.value, color = MaterialTheme.colorScheme.error) }
        // Only bookings flagged payment_available are listed here.
        items(s.list.value.filter { it.optBoolean("payment_available") }) { o ->
            Card(Modifier.fillMaxWidth().padding(vertical = 4.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                Column(Modifier.padding(12.dp)) {
                    Row {
                        // The header shows ref, or the id when ref is blank.
                        Text(o.optString("ref").ifBlank { o.optString("id") }, Modifier.weight(1f), fontWeight = FontWeight.Bold)
                        Text(inr(o.optLong("total_paise")), fontWeight = FontWeight.Bold)
                    }
                    Text(latestStatus(o), color = latestColor(o))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button({
                            // Both buttons build a callable from the booking, payNow and open, run
                            // it at once and then call onOpen.
                            OpenOrderAsPaid(o, payNow, open)()
                            onOpen()
                        }, content = WholesaleScreenSlots.makePaymentLabel)
                        OutlinedButton({
                            OpenOrderFromPaymentSheet(o, payNow, open)()
                            onOpen()
                        }, content = WholesaleScreenSlots.openLabel.erasedAs())
                    }
                }
            }
        }
    }
}

/** ACCOUNT: the dealer's profile and logout. */
@Composable
internal fun AccountPage(repository: B2BRepository, token: String, onLogout: () -> Unit) {
    val scope = rememberCoroutineScope()
    val error = remember { mutableStateOf("") }
    // Keyed on token; the value stays null while loading and after a failure, whose message is
    // written to error instead.
    val dealer by produceState<Dealer?>(null, token) {
        value = try {
            repository.dealerProfile(token)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error.value = cleanError(e)
            null
        }
    }
    Column(Modifier.padding(16.dp), Arrangement.spacedBy(8.dp)) {
        dealer?.let { d ->
            Text(d.shopName, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // A row whose value is null is skipped, so a missing discount leaves out the Discount
            // row, and a present one prints with a percent sign.
            listOf("Mobile" to d.mobile, "Status" to d.status.name.lowercase().replaceFirstChar { it.uppercase() },
                "Discount" to d.approvedDiscountPercent?.let { "$it%" }).forEach { (label, value) -> value?.let { Text("$label: $it") } }
        }
        if (error.value.isNotEmpty()) Text(error.value, color = MaterialTheme.colorScheme.error)
        // The session ends here even if the server can't be told.
        Button({
            // onLogout runs only after the logout call has returned or failed.
            scope.launch {
                runCatching { repository.logout(token) }
                onLogout()
            }
        }, content = WholesaleScreenSlots.logoutLabel.erasedAs())
    }
}

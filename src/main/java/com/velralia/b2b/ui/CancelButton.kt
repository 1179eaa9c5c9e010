/*
 * Renders the button that confirms a booking cancellation. A click hides the prompt, then passes
 * the shared working flag and callbacks to bookingDetailAct along with the cancel call.
 */
package com.velralia.b2b.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velralia.b2b.data.WholesaleApi
import kotlinx.coroutines.CoroutineScope

/**
 * Button that confirms cancelling a booking: it closes the confirmation ([askCancel]) and then
 * sends the cancel through [bookingDetailAct].
 */
@Composable
internal fun CancelButton(
    askCancel: MutableState<Boolean>,
    working: MutableState<Boolean>,
    scope: CoroutineScope,
    onChanged: () -> Unit,
    report: (Throwable) -> Unit,
    api: WholesaleApi,
    token: String,
    id: String?,
) {
    // The click lambda is remembered with every parameter as a key, so it is rebuilt only when one
    // of them changes.
    TextButton(onClick = remember(askCancel, working, scope, onChanged, report, api, token, id) {
        {
            askCancel.value = false
            val action = CancelBookingAction(api, token, id)
            // Only the reference to invoke is passed. A null id throws when the call runs, not
            // when the button is clicked.
            bookingDetailAct(scope, working, onChanged, report, action::invoke)
        }
    }) { Text("Cancel request") }
}

/*
 * Draws the estimate, delivery fields and booking button for one lazy list item, reading and
 * writing the caller's MutableState holders so the values survive recomposition. The estimate area
 * shows the error text, a progress bar or the breakdown. Pressing the button sets bookingState and
 * launches api.book in scope with the trimmed address, the note and snapshot. On success it clears
 * the list and the note and passes the returned id to onBooked; other failures go to report, and
 * bookingState is reset in every case.
 */
package com.velralia.b2b.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velralia.b2b.data.WLine
import com.velralia.b2b.data.WholesaleApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class WholesaleCartItemContent(
    private val addressState: MutableState<String>,
    private val noteState: MutableState<String>,
    private val scope: CoroutineScope,
    private val api: WholesaleApi,
    private val token: String,
    private val list: BookingList,
    private val snapshot: List<WLine>,
    private val onBooked: (String) -> Unit,
    private val report: (Throwable) -> Unit,
    private val estimateState: MutableState<JSONObject?>,
    private val estErrorState: MutableState<String>,
    private val bookingState: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
        @Composable
        override fun invoke(itemScope: LazyItemScope) {
                        Spacer(Modifier.height(8.dp))
                        Text("Estimate", fontWeight = FontWeight.Bold)
                        val estimate = estimateState.value
                        val estError = estErrorState.value
                        // A non-blank error wins even when an estimate is also present, so a stale
                        // estimate is hidden behind the error.
                        if (estError.isNotBlank()) {
                            Text(estError, color = Bad)
                        } else if (estimate == null) {
                            // No error and no estimate means the estimate is still loading.
                            LinearProgressIndicator(Modifier.fillMaxWidth())
                        } else {
                            Breakdown(estimate)
                            // optJSONArray yields null when "notes" is absent or not an array, and
                            // then no note lines are drawn.
                            val notes = estimate.optJSONArray("notes")
                            if (notes != null) {
                                for (i in 0 until notes.length()) {
                                    Text("• " + notes.getString(i), fontSize = 11.sp, color = Color.Gray)
                                }
                            }
                        }

                        Spacer(Modifier.height(8.dp))
                        val address = addressState.value
                        // Input is cut to 400 characters. The remembered lambda is rebuilt only
                        // when the state object itself changes.
                        OutlinedTextField(address, remember(addressState) {
  { it: String -> addressState.value = it.take(400) }
}, Modifier.fillMaxWidth(), label = { Text("Delivery address *") }, minLines = 2)
                        val note = noteState.value
                        OutlinedTextField(note, remember(noteState) {
  { it: String -> noteState.value = it.take(300) }
}, Modifier.fillMaxWidth(), label = { Text("Note (optional)") })

                        Spacer(Modifier.height(10.dp))
                        // The button is disabled while a booking runs, when there is an estimate
                        // error, or for a short address. For example, "  12 A " trims to "12 A",
                        // which has length 4, so booking stays disabled.
                        val canBook =
                            !bookingState.value && address.trim().length >= 5 && estError.isBlank()
                        // The click lambda reads addressState and noteState when clicked, so it
                        // sends the current text rather than the text captured during composition.
                        Button(remember(scope, api, token, list, addressState, noteState, snapshot, onBooked, report) {
  {
                                    // Set before launching, so the next recomposition disables the
                                    // button while the request is in flight.
                                    bookingState.value = true
                                    scope.launch {
                                        try {
                                            val res = api.book(
                                                token, list.clientRef,
                                                addressState.value.trim(),
                                                noteState.value.trim(), snapshot,
                                            )
                                            list.clear() // purge only after the booking is accepted
                                            noteState.value = ""
                                            // optString gives an empty string when the response
                                            // has no "id".
                                            onBooked(res.optString("id"))
                                        } catch (ce: CancellationException) {
                                            // Cancellation is rethrown so the coroutine ends as
                                            // cancelled instead of being reported as a booking
                                            // failure.
                                            throw ce
                                        } catch (e: Exception) {
                                            report(e)
                                        } finally {
                                            // Runs after success, failure and cancellation, so the
                                            // button becomes usable again.
                                            bookingState.value = false
                                        }
                                    }
                                }
}, Modifier.fillMaxWidth().height(50.dp), canBook) {
                            Text(if (bookingState.value) "Sending…" else "Book Order", fontWeight = FontWeight.Bold)
                        }
                        Text(
                            "No payment now. Pay after Example Traders confirms your order.",
                            Modifier.padding(top = 6.dp),
                            fontSize = 11.sp,
                            color = Color.Gray,
                        )
                    
        }
    }

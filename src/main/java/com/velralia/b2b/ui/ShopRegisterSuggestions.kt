/*
 * Offers post offices that match a town the user types and lets the user pick one to fill the
 * address. ShopRegisterSuggestions runs a debounced directory search into the shared suggestions
 * state, but only while the city was typed by hand and no pincode lookup has produced offices.
 * ShopRegisterSuggestionList draws up to 12 of those results. Tapping one stops further searching.
 * If its pincode is already entered, the address is filled at once. Otherwise the pincode is set
 * and the office name is left in pendingOffice for ShopRegisterPincodeUpdater to preselect.
 */
package com.velralia.b2b.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velralia.b2b.data.PostOffice
import com.velralia.b2b.data.PostalDirectory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class ShopRegisterSuggestions(
    private val cityTyped: MutableState<Boolean>,
    private val offices: MutableState<List<PostOffice>>,
    private val city: MutableState<String>,
    private val suggestions: MutableState<List<PostOffice>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // No search runs, and old suggestions are wiped, unless the user typed the city, no
        // pincode lookup has filled offices, and the trimmed city has at least 3 characters. For
        // example, "  Pu " trims to 2 characters and clears the list.
        if (!readCityTyped(cityTyped) ||
            readOffices(offices).isNotEmpty() ||
            readCity(city).trim().length < 3
        ) {
            writeSuggestions(suggestions, emptyList())
            return
        }
        // If the coroutine is cancelled during this wait, the search and the write below never
        // run.
        delay(300) // debounce while typing
        writeSuggestions(suggestions, withContext(Dispatchers.Default) {
            PostalDirectory.search(readCity(city))
        })
    }
}

/** Tap-to-fill list of suggested post offices. */
class ShopRegisterSuggestionList(
    private val suggestions: MutableState<List<PostOffice>>,
    private val cityTyped: MutableState<Boolean>,
    private val pendingOffice: MutableState<String?>,
    private val pincode: MutableState<String>,
    private val selectedOffice: MutableState<PostOffice?>,
    private val city: MutableState<String>,
    private val district: MutableState<String>,
    private val state: MutableState<String>,
    private val auto: MutableState<Triple<String, String, String>?>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Counts distinct pincodes across all suggestions, not just the 12 shown. For example,
        // five offices spread over two PINs give "2 PIN codes match".
        val pins = suggestions.value.map { o -> o.pincode }.distinct().size
        Text(
            if (pins > 1) "$pins PIN codes match. Choose your post office:" else "Choose your post office:",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            color = Color.Gray,
            style = MaterialTheme.typography.bodySmall,
        )
        // At most 12 rows are drawn; the note after the loop covers any further matches.
        suggestions.value.take(12).forEach { office ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClick = remember(office) {
                            {
                                // With cityTyped off, the next ShopRegisterSuggestions run clears
                                // suggestions instead of searching.
                                cityTyped.value = false
                                suggestions.value = emptyList()
                                // Set before the pincode check so that, when the pincode changes,
                                // ShopRegisterPincodeUpdater can match this name against the new
                                // lookup's offices and preselect it.
                                pendingOffice.value = office.office
                                // The pincode stays the same, so the updater's preselection does
                                // not apply. The fields are filled here instead, and the pending
                                // name is cleared at once.
                                if (pincode.value == office.pincode) {
                                    ShopRegisterLogic.fillFrom(
                                        office = office,
                                        selectedOffice = selectedOffice,
                                        cityTyped = cityTyped,
                                        city = city,
                                        district = district,
                                        state = state,
                                        auto = auto,
                                    )
                                    pendingOffice.value = null
                                } else {
                                    // A different pincode is set, and the pending name waits for
                                    // the updater's lookup of it.
                                    pincode.value = office.pincode
                                }
                            }
                        },
                    )
                    .padding(horizontal = 10.dp, vertical = 8.dp),
            ) {
                Text("${office.office} · PIN ${office.pincode}", fontWeight = FontWeight.SemiBold)
                // Blank parts are skipped, so a blank taluk gives "District, State" with no stray
                // comma.
                Text(
                    listOf(office.taluk, office.district, office.state).filter { it.isNotBlank() }.joinToString(", "),
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // Shown only when there are more than 12 results, matching the take(12) cutoff above.
        if (suggestions.value.size > 12) {
            Text(
                "More places match — type more letters or enter the Postal PIN Code.",
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                color = Color.Gray,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/*
 * Reacts to a new pincode by resetting address and office state left over from the previous
 * auto-fill, then either showing a hint or looking the pincode up in the postal directory. On a
 * hit, the office list is filled. If there is a single office, or the office named in
 * pendingOffice is among them, the address is filled from that office. Otherwise only town,
 * district and state are filled and the user is asked to pick an office. The auto triple records
 * what was filled, so the next call can tell auto-filled fields from user edits. Misses, invalid
 * pincodes and an unavailable directory only set an error message.
 */
package com.velralia.b2b.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.velralia.b2b.data.PostOffice
import com.velralia.b2b.data.PostalDirectory
import com.velralia.b2b.data.PostalLookup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ShopRegisterPincodeUpdater(
    private val auto: MutableState<Triple<String, String, String>?>,
    private val city: MutableState<String>,
    private val district: MutableState<String>,
    private val state: MutableState<String>,
    private val offices: MutableState<List<PostOffice>>,
    private val office: MutableState<PostOffice?>,
    private val officeMenu: MutableState<Boolean>,
    private val pincode: MutableState<String>,
    private val postalMsg: MutableState<Pair<String, Color>?>,
    private val directoryReady: MutableState<Boolean?>,
    private val suggestions: MutableState<List<PostOffice>>,
    private val pendingOffice: MutableState<String?>,
    private val cityTyped: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A pincode change clears fields that still hold the previous auto-fill;
        // fields the user edited are kept.
        readAuto(auto)?.let { prev ->
            if (readCity(city) == prev.first) writeCity(city, "")
            if (readDistrict(district) == prev.second) writeDistrict(district, "")
            if (readState(state) == prev.third) writeState(state, "")
        }
        // Cleared before any lookup. After a miss or an incomplete pincode it stays null, so the
        // next call clears no fields.
        writeAuto(auto, null)
        // The old office list, selection and open menu belong to the previous pincode and are
        // dropped whatever the outcome.
        writeOffices(offices, emptyList())
        writeOffice(office, null)
        writeOfficeMenu(officeMenu, false)
        when {
            readPincode(pincode).isEmpty() -> writePostalMsg(postalMsg, null)
            // Anything shorter than six digits gets only a hint and no lookup. Lengths above six
            // are not caught here and go on to the checks below.
            readPincode(pincode).length < 6 ->
                writePostalMsg(postalMsg, "Enter all 6 digits" to Color.Gray)
            // A null directoryReady means no directory load result has been stored yet, so only
            // the hint is shown and no lookup runs.
            readDirectoryReady(directoryReady) == null ->
                writePostalMsg(postalMsg, "Looking up ${readPincode(pincode)}…" to Color.Gray)
            else -> {
                writePostalMsg(postalMsg, "Looking up ${readPincode(pincode)}…" to Color.Gray)
                // The lookup runs on the Default dispatcher so the directory search stays off the
                // calling thread.
                when (val r = withContext(Dispatchers.Default) { PostalDirectory.lookup(readPincode(pincode)) }) {
                    is PostalLookup.Found -> {
                        writeOffices(offices, r.offices)
                        // Town-search suggestions are dropped once the pincode itself resolves.
                        writeSuggestions(suggestions, emptyList())
                        // Preselect the pending office if the new list contains it.
                        val pending = readPendingOffice(pendingOffice)
                        val preset = r.offices.find { it.office == pending }
                        // The pending name is cleared even when it matches none of the offices, so
                        // it applies to this one lookup only.
                        writePendingOffice(pendingOffice, null)
                        // For example, offices A, B and C with pending name "B" fill from B.
                        // Offices A and B with no pending name go to the else branch.
                        if (r.offices.size == 1 || preset != null) {
                            // Single office, or the pending one: fill the fields from it.
                            val chosen = preset ?: r.offices[0]
                            ShopRegisterLogic.fillFrom(chosen, office, cityTyped, city, district, state, auto)
                            writePostalMsg(
                                postalMsg,
                                "✓ ${chosen.office}, ${chosen.district}, ${chosen.state} — you can still edit below." to Ok,
                            )
                        } else {
                            // Several post offices share this pincode: fill district,
                            // state and town, and let the user pick the office.
                            if (r.district.isNotBlank()) writeDistrict(district, r.district)
                            // State is written even when blank, unlike district and town, which
                            // are only written when non-blank.
                            writeState(state, r.state)
                            if (r.town.isNotBlank()) writeCity(city, r.town)
                            // Records only the values this lookup filled (blank where it filled
                            // none), so the next pincode change keeps fields the user typed.
                            writeAuto(auto, Triple(r.town, r.district, r.state))
                            writePostalMsg(
                                postalMsg,
                                "✓ ${r.offices.size} post offices use PIN ${readPincode(pincode)}. Select yours below." to Ok,
                            )
                        }
                    }
                    // NotFound, Invalid and Unavailable leave the fields as cleared above and auto
                    // null; only the message changes.
                    PostalLookup.NotFound -> writePostalMsg(
                        postalMsg,
                        "This Postal PIN Code was not found in the postal directory. Please check it, or fill City / Town, District and State manually." to Bad,
                    )
                    PostalLookup.Invalid -> writePostalMsg(
                        postalMsg,
                        "Invalid Postal PIN Code: it must be 6 digits and cannot start with 0." to Bad,
                    )
                    PostalLookup.Unavailable -> writePostalMsg(
                        postalMsg,
                        "Postal lookup is unavailable. Please fill City / Town, District and State manually." to Bad,
                    )
                }
            }
        }
    }
}

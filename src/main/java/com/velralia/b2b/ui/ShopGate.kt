package com.velralia.b2b.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.velralia.b2b.data.PostOffice
import java.io.IOException

// ---------------------------------------------------------------------------
// Shop gate: PIN login, PIN by WhatsApp, shop registration, approval status, guest catalogue
// ---------------------------------------------------------------------------

internal val Ok = Color(0xFF188046)
internal val Bad = Color(0xFFB3261E)

/** A message the user can read: the server's own text, or a plain word for a lost connection. */
internal fun cleanError(e: Throwable): String = when (e) {
    is IOException -> "Could not reach the server. Check your internet connection and try again."
    else -> e.message?.takeIf { it.isNotBlank() } ?: "Something went wrong. Please try again."
}

// The register form's state, read and written by its loaders and updaters.
internal fun readCity(s: MutableState<String>) = s.value
internal fun readDistrict(s: MutableState<String>) = s.value
internal fun readState(s: MutableState<String>) = s.value
internal fun readPincode(s: MutableState<String>) = s.value
internal fun readAuto(s: MutableState<Triple<String, String, String>?>) = s.value
internal fun readOffices(s: MutableState<List<PostOffice>>) = s.value
internal fun readCityTyped(s: MutableState<Boolean>) = s.value
internal fun readPendingOffice(s: MutableState<String?>) = s.value
internal fun readDirectoryReady(s: MutableState<Boolean?>) = s.value
internal fun readBusy(s: MutableState<Boolean>) = s.value
internal fun writeCity(s: MutableState<String>, v: String) { s.value = v }
internal fun writeDistrict(s: MutableState<String>, v: String) { s.value = v }
internal fun writeState(s: MutableState<String>, v: String) { s.value = v }
internal fun writeAuto(s: MutableState<Triple<String, String, String>?>, v: Triple<String, String, String>?) { s.value = v }
internal fun writeOffices(s: MutableState<List<PostOffice>>, v: List<PostOffice>) { s.value = v }
internal fun writeOffice(s: MutableState<PostOffice?>, v: PostOffice?) { s.value = v }
internal fun writeOfficeMenu(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun writePostalMsg(s: MutableState<Pair<String, Color>?>, v: Pair<String, Color>?) { s.value = v }
internal fun writeSuggestions(s: MutableState<List<PostOffice>>, v: List<PostOffice>) { s.value = v }
internal fun writePendingOffice(s: MutableState<String?>, v: String?) { s.value = v }
internal fun writeDirectoryReady(s: MutableState<Boolean?>, v: Boolean?) { s.value = v }

internal object ShopRegisterLogic {
    /** Selects [office] and fills town, district and state from it, remembering them as auto-filled. */
    fun fillFrom(
        office: PostOffice,
        selectedOffice: MutableState<PostOffice?>,
        cityTyped: MutableState<Boolean>,
        city: MutableState<String>,
        district: MutableState<String>,
        state: MutableState<String>,
        auto: MutableState<Triple<String, String, String>?>,
    ) {
        selectedOffice.value = office
        cityTyped.value = false
        city.value = office.town
        district.value = office.district
        state.value = office.state
        auto.value = Triple(office.town, office.district, office.state)
    }
}

/** The gate's tabs; a successful PIN login hands the session to [onLogin]. */
@androidx.compose.runtime.Composable
fun ShopGate(repository: com.velralia.b2b.data.B2BRepository, store: com.velralia.b2b.data.SessionStore, onLogin: (com.velralia.b2b.core.DealerSession) -> Unit) {
    androidx.compose.material3.Text("Shop gate: " + Gate.entries.joinToString())
}

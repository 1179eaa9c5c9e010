/*
 * Runs the screens a shop sees before it has a session: PIN login, getting a PIN through a
 * WhatsApp code, shop registration with a photo and postal lookup, registration status, and a
 * catalogue without prices. ShopGate holds the selected tab and the mobile and PIN states shared
 * between tabs, so a PIN issued on the status or WhatsApp tab is carried into the login form.
 * Registration stores a claim token in SessionStore, and the status tab reads that claim to check
 * the shop's approval and activate its PIN. Network calls run through work or small helpers that
 * set a busy flag, and failures become readable text through cleanError.
 */
package com.velralia.b2b.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.velralia.b2b.R
import com.velralia.b2b.core.AlbumAppCategory
import com.velralia.b2b.core.DealerSession
import com.velralia.b2b.core.GuestProduct
import com.velralia.b2b.core.IssuedPin
import com.velralia.b2b.core.PinVerification
import com.velralia.b2b.core.PinVerifyResult
import com.velralia.b2b.core.ShopRegistration
import com.velralia.b2b.core.ShopStatus
import com.velralia.b2b.data.B2BRepository
import com.velralia.b2b.data.PostOffice
import com.velralia.b2b.data.SessionStore
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
/**
 * Each writer replaces the whole value, so a list or triple is swapped rather than edited in
 * place.
 */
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
        // cityTyped goes false because the town now comes from the office; typing in the city
        // field sets it back to true.
        cityTyped.value = false
        city.value = office.town
        district.value = office.district
        state.value = office.state
        // auto records exactly what was filled, separate from the fields, which the user may still
        // edit afterwards.
        auto.value = Triple(office.town, office.district, office.state)
    }
}


/**
 * Looked up by Gate ordinal, so this order must match the declaration order of Gate; a Gate entry
 * with no title here would throw.
 */
private val gateTitles = listOf("Sign In", "Register", "Status", "Browse", "Get PIN")
/**
 * The first type is the preselected chip, and the chosen name also labels the number field, as in
 * "GST number".
 */
private val regTypes = listOf("GST", "Udyam", "Trade Licence")

/** The gate's tabs; a successful PIN login hands the session to [onLogin]. */
@Composable
fun ShopGate(repository: B2BRepository, store: SessionStore, onLogin: (DealerSession) -> Unit) {
    // A stored claim means a registration was sent from this phone, so the gate opens on its
    // status; the chosen tab survives configuration changes.
    var gate by rememberSaveable { mutableStateOf(if (store.claim != null) Gate.STATUS else Gate.LOGIN) }
    // Shared by LOGIN, GET_PIN and STATUS, so a PIN got on the way is ready to log in with.
    val mobile = rememberSaveable { mutableStateOf("") }
    // The PIN uses plain remember, so unlike mobile it is not restored after the activity is
    // recreated.
    val pin = remember { mutableStateOf("") }
    // Fills the login form and switches to it; a null mobile keeps the one already typed, since
    // GET_PIN shares that state.
    val usePin = { m: String?, p: String ->
        m?.let { mobile.value = it }
        pin.value = p
        gate = Gate.LOGIN
    }
    Column(Modifier.fillMaxSize()) {
        ScrollableTabRow(gate.ordinal, edgePadding = 0.dp) {
            // The tab index is the enum ordinal, matching both gateTitles and the selected index
            // passed above.
            Gate.entries.forEach { g -> Tab(g == gate, { gate = g }, text = { Text(gateTitles[g.ordinal]) }) }
        }
        // The guest tab sits outside the scrolling column because its lazy grid cannot be measured
        // inside a vertical scroll.
        if (gate == Gate.GUEST) GuestTab(repository) else Column(
            Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            when (gate) {
                Gate.LOGIN -> LoginTab(repository, mobile, pin, onLogin)
                Gate.REGISTER -> RegisterTab(repository, store) { gate = Gate.STATUS }
                Gate.STATUS -> StatusTab(repository, store) { usePin(it.mobile, it.pin) }
                Gate.GET_PIN -> GetPinTab(repository, mobile) { usePin(null, it) }
                // Never reached inside this else branch, but it keeps the when exhaustive.
                Gate.GUEST -> Unit
            }
        }
    }
}

/** Runs [block] with [busy] set, showing its failure in [error]. */
private fun CoroutineScope.work(busy: MutableState<Boolean>, error: MutableState<String>, block: suspend () -> Unit) = launch {
    // The old error is cleared before each run, and busy is reset in finally whatever the outcome;
    // cancellation is rethrown rather than shown.
    busy.value = true
    error.value = ""
    try { block() } catch (e: CancellationException) { throw e } catch (e: Exception) { error.value = cleanError(e) } finally { busy.value = false }
}

/**
 * Numeric PIN fields are masked; the default onChange stores the text unchanged, and callers pass
 * their own to filter it.
 */
@Composable
private fun Field(
    label: String, state: MutableState<String>, type: KeyboardType = KeyboardType.Text,
    onChange: (String) -> Unit = { state.value = it },
) = OutlinedTextField(
    state.value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
    keyboardOptions = KeyboardOptions(keyboardType = type),
    visualTransformation = if (type == KeyboardType.NumberPassword) PasswordVisualTransformation() else VisualTransformation.None,
)

@Composable
private fun Note(text: String?, color: Color = Color.Unspecified) {
    // Null or blank text draws nothing, so an empty note takes no space in the column.
    if (!text.isNullOrBlank()) Text(text, color = color)
}

@Composable
private fun LoginTab(repository: B2BRepository, mobile: MutableState<String>, pin: MutableState<String>, onLogin: (DealerSession) -> Unit) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val info = remember { mutableStateOf("") }
    Image(painterResource(R.drawable.login_logo), "Velralia", Modifier.size(96.dp))
    Field("Mobile number", mobile, KeyboardType.Phone)
    Field("PIN", pin, KeyboardType.NumberPassword)
    // onLogin runs only if pinLogin returns; a failure lands in error, and the button stays
    // disabled while busy so a second request cannot start.
    Button({ scope.work(busy, error) { onLogin(repository.pinLogin(mobile.value, pin.value)) } }, Modifier.fillMaxWidth(), !busy.value) {
        ShopLoginButtonLabel(busy).invoke(this)
    }
    // Runs outside work, so busy is not set and this button stays enabled during the request.
    TextButton({ scope.launch { requestPinReset(repository, mobile, info) } }) { Text("Forgot PIN?") }
    Note(error.value, Bad)
    Note(info.value)
}

@Composable
private fun GetPinTab(repository: B2BRepository, mobile: MutableState<String>, onPin: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val info = remember { mutableStateOf("") }
    val request = remember { mutableStateOf<PinVerification?>(null) }
    val result = remember { mutableStateOf<PinVerifyResult?>(null) }
    val waiting = remember { mutableStateOf("") }
    Text("Get a new PIN by sending a code on WhatsApp from your registered mobile number.")
    Field("Mobile number", mobile, KeyboardType.Phone)
    // startPinRequest receives every state of this tab; request drives the code block below, and
    // result drives the PIN shown under it.
    Button({ scope.launch { startPinRequest(repository, busy, error, info, mobile, request, result, waiting) } }, Modifier.fillMaxWidth(), !busy.value) {
        PinButtonText(busy)
    }
    request.value?.let { r ->
        Text("Your code: ${r.code}", style = MaterialTheme.typography.headlineSmall)
        Text(r.instructions)
        // removePrefix leaves exactly one plus sign, whether or not the number already starts with
        // one.
        Text("WhatsApp number: +${r.whatsappNumber.removePrefix("+")}")
        // Rounds up to whole minutes: 61 gives 2, and 600 gives 10.
        Text("The code is valid for ${(r.expiresIn + 59) / 60} minutes.")
        OutlinedButton({ context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(r.whatsappLink))) }) { Text("Open WhatsApp") }
        OutlinedButton({
            // The check stores its result and copies its message into waiting, which is shown even
            // when no PIN has come back yet.
            scope.work(busy, error) { result.value = repository.checkPinVerification(r.requestId, r.requestSecret).also { waiting.value = it.message } }
        }, enabled = !busy.value) { Text("I have sent it, check") }
    }
    Note(waiting.value)
    // The PIN and its login button appear only once a check returns one; onPin hands it to
    // ShopGate, which opens the login tab with it.
    result.value?.pin?.let { pin ->
        Text("Your PIN: $pin", style = MaterialTheme.typography.headlineSmall, color = Ok)
        Button({ onPin(pin) }) { Text("Log in with this PIN") }
    }
    Note(error.value, Bad)
}

/** The photo at [uri] as JPEG bytes, at most 1600 px on its longer side; null if it is no image. */
private suspend fun shopJpeg(context: Context, uri: Uri): ByteArray? = withContext(Dispatchers.IO) {
    // The whole stream is read on the IO dispatcher; a provider that gives no stream, or bytes
    // that decodeSampled does not turn into a bitmap, yields null.
    val raw = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    // The bitmap is recompressed as JPEG at quality 85 into memory, not onto disk.
    raw?.let { decodeSampled(it, 1600) }?.let { bitmap ->
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }.toByteArray()
    }
}

@Composable
private fun RegisterTab(repository: B2BRepository, store: SessionStore, onRegistered: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val shopName = remember { mutableStateOf("") }
    val regType = remember { mutableStateOf(regTypes[0]) }
    val regNumber = remember { mutableStateOf("") }
    val owner = remember { mutableStateOf("") }
    val mobile = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val pincode = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val district = remember { mutableStateOf("") }
    val state = remember { mutableStateOf("") }
    val auto = remember { mutableStateOf<Triple<String, String, String>?>(null) }
    val offices = remember { mutableStateOf(emptyList<PostOffice>()) }
    val office = remember { mutableStateOf<PostOffice?>(null) }
    val officeMenu = remember { mutableStateOf(false) }
    val postalMsg = remember { mutableStateOf<Pair<String, Color>?>(null) }
    val directoryReady = remember { mutableStateOf<Boolean?>(null) }
    val suggestions = remember { mutableStateOf(emptyList<PostOffice>()) }
    val pendingOffice = remember { mutableStateOf<String?>(null) }
    val cityTyped = remember { mutableStateOf(false) }
    val photo = remember { mutableStateOf<ByteArray?>(null) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    // Runs once for the tab's lifetime, and directoryReady is the only state it receives.
    LaunchedEffect(Unit) { ShopRegisterDirectoryLoader(context, directoryReady)(this) }
    // Also when the directory becomes ready, so a PIN typed while it loaded is looked up.
    LaunchedEffect(pincode.value, directoryReady.value) {
        ShopRegisterPincodeUpdater(auto, city, district, state, offices, office, officeMenu, pincode, postalMsg,
            directoryReady, suggestions, pendingOffice, cityTyped)(this)
    }
    // Recomputes the suggestions whenever the city text changes, whether it was typed or filled in
    // from an office.
    LaunchedEffect(city.value) { ShopRegisterSuggestions(cityTyped, offices, city, suggestions)(this) }
    // One fixed cache file serves every camera shot, so a new picture overwrites the last; the
    // authority string must match the FileProvider declared for the app.
    val cameraUri = remember { FileProvider.getUriForFile(context, "com.velralia.b2b.fileprovider", File(context.cacheDir, "shop_photo.jpg")) }
    fun usePhoto(uri: Uri?) {
        // A null uri, as from a cancelled gallery pick, is ignored; a read failure or an image
        // that cannot be decoded shows the error and keeps any earlier photo.
        if (uri != null) scope.launch {
            runCatching { shopJpeg(context, uri) }.getOrNull()?.let { photo.value = it }
                ?: run { error.value = "Could not read that photo. Please try another." }
        }
    }
    // TakePicture reports true only when the camera has saved its picture to cameraUri.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { if (it) usePhoto(cameraUri) }
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { usePhoto(it) }

    Field("Shop name", shopName)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        regTypes.forEach { t -> FilterChip(regType.value == t, { regType.value = t }, { Text(t) }) }
    }
    Field("${regType.value} number", regNumber)
    Field("Owner name", owner)
    Field("Mobile number", mobile, KeyboardType.Phone)
    Field("Shop address", address)
    // Keeps only digits, at most six: typing "6000 12a3" leaves "600012".
    Field("Postal PIN Code", pincode, KeyboardType.Number) { pincode.value = it.filter(Char::isDigit).take(6) }
    postalMsg.value?.let { (text, color) -> Text(text, color = color) }
    // The post office menu appears only when more than one office is listed.
    if (offices.value.size > 1) Column {
        OutlinedButton({ writeOfficeMenu(officeMenu, true) }, Modifier.fillMaxWidth()) {
            Text(office.value?.let { "Post office: ${it.office}" } ?: "Select your post office")
        }
        DropdownMenu(officeMenu.value, { writeOfficeMenu(officeMenu, false) }) {
            offices.value.forEach { o ->
                DropdownMenuItem({ Text("${o.office} (${o.type})") }, {
                    ShopRegisterLogic.fillFrom(o, office, cityTyped, city, district, state, auto)
                    writeOfficeMenu(officeMenu, false)
                })
            }
        }
    }
    // Typing marks the city as entered by the user, a flag that fillFrom clears again.
    Field("City / Town", city) {
        city.value = it
        cityTyped.value = true
    }
    if (suggestions.value.isNotEmpty()) OutlinedCard(Modifier.fillMaxWidth()) {
        with(ShopRegisterSuggestionList(suggestions, cityTyped, pendingOffice, pincode, office, city, district, state, auto)) { invoke() }
    }
    Field("District", district)
    Field("State", state)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton({ camera.launch(cameraUri) }) { with(ShopRegisterTakePhotoLabel(photo)) { invoke() } }
        OutlinedButton({ gallery.launch("image/*") }) { with(ShopRegisterGalleryLabel(photo)) { invoke() } }
    }
    // The size is shown in whole kilobytes by integer division, so 150000 bytes shows as 146 KB.
    photo.value?.let { Text("✓ Shop photo added (${it.size / 1024} KB)", color = Ok) }
    Button({
        // District and post office are not required; every other field must be non-blank before
        // the photo is checked.
        val missing = listOf(
            "shop name" to shopName, "registration number" to regNumber, "owner name" to owner, "mobile number" to mobile,
            "shop address" to address, "PIN code" to pincode, "city / town" to city, "state" to state,
        ).filter { it.second.value.isBlank() }.map { it.first }
        // Read once so that the lambda below works with a non-null copy.
        val jpeg = photo.value
        when {
            missing.isNotEmpty() -> error.value = "Please fill in: ${missing.joinToString(", ")}."
            jpeg == null -> error.value = "Add a photo of your shop."
            else -> scope.work(busy, error) {
                val form = ShopRegistration(shopName.value, regType.value, regNumber.value, owner.value, mobile.value, address.value,
                    city.value, state.value, pincode.value, district.value, office.value?.office.orEmpty())
                // Any earlier claim is passed along, or an empty string when there is none, and
                // the returned claim replaces it before the tab switches to status.
                store.claim = repository.registerShop(form, jpeg, store.claim ?: "").claimToken
                onRegistered()
            }
        }
    }, Modifier.fillMaxWidth(), !busy.value) { Text(if (busy.value) "Please wait…" else "Submit Registration") }
    Note(error.value, Bad)
}

@Composable
private fun StatusTab(repository: B2BRepository, store: SessionStore, onPin: (IssuedPin) -> Unit) {
    val scope = rememberCoroutineScope()
    // Read once each time this tab enters composition.
    val claim = remember { store.claim }
    val busy = remember { mutableStateOf(false) }
    val shop = remember { mutableStateOf<ShopStatus?>(null) }
    val info = remember { mutableStateOf<String?>(null) }
    val issued = remember { mutableStateOf<IssuedPin?>(null) }
    // Without a claim nothing can be looked up, so the tab stops here.
    if (claim == null) {
        Text("No shop registration on this phone yet. Register your shop first.")
        return
    }
    // Checks the status on entry, and the button below repeats the same call.
    LaunchedEffect(claim) { refreshShopStatus(repository, claim, busy, shop, info) }
    Button({ scope.launch { refreshShopStatus(repository, claim, busy, shop, info) } }, Modifier.fillMaxWidth(), !busy.value) {
        ShopStatusButtonLabel(busy)
    }
    shop.value?.let { s ->
        Text(s.shopName, fontWeight = FontWeight.Bold)
        // Any status other than PENDING is shown in the success colour.
        Text(s.label, color = if (s.status == "PENDING") Color.Gray else Ok)
        Text("Registration: ${s.registration}")
        Text("Verification: ${s.verification}")
        Text("PIN: ${s.pin}")
        Text(s.message)
        // Offered only while the server reports the PIN as ready and none has been issued on this
        // screen.
        if (s.pinReady && issued.value == null) Button({ scope.launch { activatePinAndClearClaim(repository, claim, store, busy, issued, info) } }, enabled = !busy.value) {
            Text("Activate PIN")
        }
    }
    issued.value?.let { p ->
        Text("Your PIN is active. Mobile: ${p.mobile}, PIN: ${p.pin}", color = Ok)
        // Hands the mobile number and PIN to ShopGate, which fills the login tab and opens it.
        Button({ onPin(p) }) { Text("Log in with this PIN") }
    }
    Note(info.value)
}

@Composable
private fun GuestTab(repository: B2BRepository) {
    val categories = remember { mutableStateOf(emptyList<AlbumAppCategory>()) }
    val selected = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val products = remember { mutableStateOf(emptyList<GuestProduct>()) }
    val error = remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        // Selects the first category after loading; with no categories, selected stays empty and
        // no products load.
        loadGuestCategories(repository, categories, error)
        selected.value = categories.value.firstOrNull()?.id.orEmpty()
    }
    // Products reload whenever the selected category changes.
    LaunchedEffect(selected.value) { if (selected.value.isNotEmpty()) loadGuestProducts(repository, loading, selected, products, error) }
    // The index is -1 until categories arrive, which keeps the tab row hidden.
    val index = categories.value.indexOfFirst { it.id == selected.value }
    if (index >= 0) ScrollableTabRow(index, edgePadding = 0.dp) {
        categories.value.forEach { c -> Tab(c.id == selected.value, { selected.value = c.id }, text = { Text(c.title) }) }
    }
    Column(Modifier.padding(horizontal = 8.dp)) {
        // While loading, the note says so; otherwise it explains that prices are withheld.
        Note(if (loading.value) "Loading…" else "Prices show after login for approved shops.", Color.Gray)
        Note(error.value, Bad)
    }
    LazyVerticalGrid(GridCells.Adaptive(140.dp), contentPadding = PaddingValues(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Keyed by product id, so each item keeps its state when the list changes.
        items(products.value, key = { it.id }) { p ->
            Column {
                // A missing image URL is passed as an empty string.
                NetPicture(p.imageUrl.orEmpty(), p.styleCode, Modifier.fillMaxWidth().aspectRatio(0.8f))
                Text(p.styleCode, fontWeight = FontWeight.Bold)
                p.packPieces?.let { Text("$it pcs per pack") }
                if (p.sizes.isNotEmpty()) Text("Sizes: ${p.sizes.joinToString(", ")}")
            }
        }
    }
}

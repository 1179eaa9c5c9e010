/*
 * Drives the login gate that MainActivity shows without a session. It covers PIN login and
 * forgotten PIN, getting a PIN by sending a code on WhatsApp, shop registration with postal lookup
 * and a camera photo, approval status with PIN activation, and guest browsing without prices. The
 * init block starts DealerServer before the rule launches the activity. Each test adds its own
 * dealer or shop under a distinct mobile number. Results are checked on screen through see, tap
 * and type, and through SessionStore: the session after login, and the claim token during
 * registration.
 */
package com.velralia.b2b

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import com.velralia.b2b.core.ShopRegistration
import com.velralia.b2b.data.ApiRepository
import com.velralia.b2b.data.SessionStore
import com.velralia.b2b.stub.DealerServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The shop gate from MainActivity against the dealer server stand-in. */
@RunWith(RobolectricTestRunner::class)
class GateTest {
    /**
     * Runs at construction, before the rule launches MainActivity, so the server is already up
     * when the first screen loads.
     */
    init { DealerServer.start() }

    @get:Rule val app = createAndroidComposeRule<MainActivity>()

    private fun see(text: String) = app.waitUntil(15_000) { app.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    private fun tap(text: String) = app.onNodeWithText(text).performScrollTo().performClick()
    private fun type(field: String, value: String) = app.onNodeWithText(field).performScrollTo().performTextReplacement(value)
    /**
     * Takes the first node containing prefix, picks the text entry that starts with it and returns
     * the rest; for "Your PIN: " followed by six digits it returns those digits.
     */
    private fun textAfter(prefix: String) = app.onNodeWithText(prefix, substring = true).fetchSemanticsNode()
        .config[SemanticsProperties.Text].first { it.text.startsWith(prefix) }.text.removePrefix(prefix)
    /**
     * Bookings appearing is taken as proof that the dealer app, not the gate, is showing.
     */
    private fun loginOpensDealerApp() { tap("Login"); see("Bookings") }

    @Test fun loginForgotPinAndWrongPin() {
        DealerServer.addDealer("9800000001", "246810")
        app.onNodeWithContentDescription("Velralia").assertIsDisplayed()
        type("Mobile number", "9800000001")
        tap("Forgot PIN?")
        see("The seller will call you to reset your PIN")
        see("Call: ${DealerServer.SUPPORT_PHONE}")
        type("PIN", "111111")
        tap("Login")
        see("Wrong mobile number or PIN")
        type("PIN", "246810")
        loginOpensDealerApp()
        // The ten-digit number typed into the form is stored with the +91 prefix in the saved
        // session.
        assertEquals("+919800000001", SessionStore(app.activity).session?.dealer?.mobile)
        // After recreation the stored session must open the dealer app directly, without the
        // sign-in screen.
        app.activityRule.scenario.recreate()
        see("Bookings")
        app.onNodeWithText("Sign In").assertDoesNotExist()
    }

    @Test fun getPinByWhatsApp() {
        DealerServer.addDealer("9800000002", "135790")
        tap("Get PIN")
        type("Mobile number", "9800000002")
        tap("Continue")
        see("Your code: ")
        // The code is generated by the server, so it is read off the screen and reused in the
        // checks that follow.
        val code = textAfter("Your code: ")
        see("Send $code on WhatsApp")
        see("WhatsApp number: +${DealerServer.WHATSAPP}")
        see("valid for 10 minutes")
        tap("Open WhatsApp")
        val opened = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The deep link carries the number in the path and the code as the text query parameter.
        assertEquals("https://wa.me/${DealerServer.WHATSAPP}?text=$code", opened.dataString)
        tap("I have sent it, check")
        // The first check comes before the server has received any message, so it must report that
        // it is still waiting.
        see("Waiting for your WhatsApp message.")
        // Makes the server receive the code, as if the message had been sent; it must report true
        // for the code shown.
        assertTrue(DealerServer.receiveWhatsApp(code))
        tap("I have sent it, check")
        see("Your PIN: ")
        assertEquals(6, textAfter("Your PIN: ").length)
        tap("Log in with this PIN")
        loginOpensDealerApp()
    }

    @Test fun registerWithPostalLookupSuggestionsAndPhoto() {
        // FileProvider caches its roots statically, but each Robolectric test has a data dir of its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        tap("Register")
        // Submitting the empty form lists every missing required field at once, in form order.
        tap("Submit Registration")
        see("Please fill in: shop name, registration number, owner name, mobile number, shop address, PIN code, city / town, state.")
        type("Shop name", "Gate Test Shop")
        type("GST number", "33ABCDE1234F1Z5")
        type("Owner name", "Kavin")
        type("Mobile number", "9800000003")
        type("Shop address", "14 Mettur Road")
        // A leading zero makes the PIN invalid before any directory lookup is done.
        type("Postal PIN Code", "012345")
        see("Invalid Postal PIN Code")
        type("Postal PIN Code", "110001")
        // 110001 has a valid shape but is absent from the bundled directory, which gives a
        // separate not-found message.
        see("was not found in the postal directory")
        type("Postal PIN Code", "395003")
        see("✓ Surat City, Surat, Gujarat")
        app.onNodeWithText("State").assert(hasText("Gujarat"))
        type("Postal PIN Code", "638001")
        // A PIN used by several post offices fills in the state but asks for one office to be
        // picked.
        see("3 post offices use PIN 638001")
        app.onNodeWithText("State").assert(hasText("Tamil Nadu"))
        tap("Select your post office")
        tap("Erode Fort (SO)")
        see("Post office: Erode Fort")
        // Town suggestions: a town shared by several PINs, then one office picked.
        type("Postal PIN Code", "")
        type("City / Town", "Erode")
        see("4 PIN codes match")
        tap("Thindal · PIN 638011")
        see("✓ Thindal, Erode, Tamil Nadu")
        // Picking a suggestion writes that office's PIN back into the PIN field.
        app.onNodeWithText("Postal PIN Code").assert(hasText("638011"))
        tap("Submit Registration")
        // The photo is checked only after all the text fields pass.
        see("Add a photo of your shop.")
        tap("📷 Take Photo")
        val camera = shadowOf(app.activity).nextStartedActivityForResult
        // The camera intent must carry an output uri under the app's FileProvider authority; the
        // test serves the picture bytes for that uri.
        @Suppress("DEPRECATION") val uri = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.velralia.b2b.fileprovider", uri.authority)
        // The camera's picture, served for the app's FileProvider uri.
        val picture = ByteArrayOutputStream().also {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(app.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(picture.toByteArray()))
        // The result intent is empty because the picture is read from the output uri, not from the
        // result.
        shadowOf(app.activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        see("✓ Shop photo added")
        see("📷 Retake")
        tap("Submit Registration")
        see("Pending verification")
        // A claim token is saved once registration is submitted.
        assertNotNull(SessionStore(app.activity).claim)
    }

    @Test fun statusApprovalAndPinActivation() {
        val form = ShopRegistration("Status Shop", "GST", "33AAAAA0000A1Z5", "Anu", "9800000004", "2 Fort Road", "Kochi", "Kerala", "682001")
        // Registers directly through ApiRepository with a three-byte photo and keeps the claim
        // token, so the test starts on the status path without using the form.
        val claim = runBlocking { ApiRepository(BuildConfig.API_BASE_URL).registerShop(form, byteArrayOf(1, 2, 3), "") }.claimToken
        SessionStore(app.activity).claim = claim
        tap("Status")
        see("Pending verification")
        see("Waiting for the seller")
        // Approval happens on the server between the two status checks, so the second check shows
        // the change.
        DealerServer.approveShop(claim)
        tap("Check Approval Status")
        see("Ready — tap Activate PIN")
        tap("Activate PIN")
        see("Your PIN is active. Mobile: +919800000004, PIN: ")
        // Activating the PIN clears the stored claim.
        assertNull(SessionStore(app.activity).claim)
        tap("Log in with this PIN")
        loginOpensDealerApp()
    }

    @Test fun guestCatalogueWithoutPrices() {
        tap("Browse")
        see("KU-101")
        tap("Leggings")
        see("LG-114")
        app.onNodeWithText("KU-101").assertDoesNotExist()
        see("10 pcs per pack")
        see("Sizes: S, M, L, XL")
        // Waits for the card's image node so the price check below runs on a loaded list.
        app.waitUntil(15_000) { app.onAllNodesWithContentDescription("LG-114").fetchSemanticsNodes().isNotEmpty() }
        // No node anywhere may contain the rupee sign, so no price reaches a guest.
        app.onAllNodesWithText("₹", substring = true).assertCountEquals(0)
    }
}

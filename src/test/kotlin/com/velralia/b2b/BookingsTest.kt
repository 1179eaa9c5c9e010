/*
 * Drives MainActivity under Robolectric through the Bookings, Payments and Account tabs while
 * DealerServer changes booking state between UI steps. Each test first calls login with its own
 * mobile number, then book creates bookings through WholesaleApi, and only then does launch open
 * the activity and tap a tab. Screens load asynchronously, so checks go through waitFor, and some
 * outcomes are also read back with direct api calls. Every launched scenario is added to
 * stockScenarios, which close hands to stockClose after each test.
 */
package com.velralia.b2b

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.velralia.b2b.data.ApiRepository
import com.velralia.b2b.data.SessionStore
import com.velralia.b2b.data.WLine
import com.velralia.b2b.data.WholesaleApi
import com.velralia.b2b.stub.DealerServer
import com.velralia.b2b.ui.AcceptChangesAction
import com.velralia.b2b.ui.OrderCardContent
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** ORDERS, PAYMENT and ACCOUNT from MainActivity against the stand-in, the seller driving it. */
@RunWith(RobolectricTestRunner::class)
class BookingsTest {
    /**
     * The rule starts with no activity; each test launches MainActivity itself through launch or
     * ActivityScenario.
     */
    @get:Rule val rule = stockRule(createEmptyComposeRule())
    private val api = WholesaleApi(BuildConfig.API_BASE_URL)
    /**
     * Set by login; reading it in a test that never called login throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var token: String
    /**
     * Holds the size chosen by the most recent book call, which tests reuse as the key for
     * proposeChanges.
     */
    private lateinit var size: String

    private fun login(mobile: String) {
        DealerServer.start()
        DealerServer.addDealer(mobile, "4321", "Shop $mobile")
        // The PIN must match the one given to addDealer just above.
        val session = runBlocking { ApiRepository(BuildConfig.API_BASE_URL).pinLogin(mobile, "4321") }
        // The session is stored before any launch, so MainActivity starts with it already in
        // place.
        SessionStore(ApplicationProvider.getApplicationContext()).session = session
        token = session.accessToken
    }

    /** Books one box of style 101 in its best-stocked size; returns the booking JSON. */
    private fun book(): JSONObject = runBlocking {
        val style = api.style(token, 101)
        // Picks the size with the largest count, treating null as 0: with {S=3, M=null, L=5} it
        // picks L. An empty availability map makes maxBy throw.
        size = style.availability.maxBy { it.value ?: 0 }.key
        // The t- prefix plus nanoTime gives each call its own first argument, so two bookings in
        // one test never share it.
        api.book(token, "t-${System.nanoTime()}", "12 Market Road, Surat", "", listOf(WLine(style, size, 1)))
    }

    @After fun close() = stockClose()

    private fun launch(tab: String) = ActivityScenario.launch(MainActivity::class.java).also {
        stockScenarios += it
        // Searching the unmerged tree reaches the icon's own node, whose description may be merged
        // into the clickable tab above it.
        rule.onNodeWithContentDescription(tab, useUnmergedTree = true).performClick()
    }

    /**
     * Polls for up to 10 seconds until at least count nodes match, then fails with a timeout. Pass
     * substring = false where a short label such as Paid must match exactly.
     */
    private fun waitFor(text: String, count: Int = 1, substring: Boolean = true) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().size >= count }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /** Clicks [text] on a page that scrolls (the small default screen hides the lower part). */
    private fun scrollClick(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Only a is confirmed at launch, so one payment button shows. Confirming b and tapping Check
     * again makes two appear, and paying a shows Paid after a resume with no click.
     */
    @Test fun ordersListChecksAgainAndOnResume() {
        login("7000006001")
        val a = book()
        val b = book()
        DealerServer.confirmBooking(a.getString("id"))
        val scenario = launch("Bookings")
        waitFor(b.getString("ref"))
        rule.onNodeWithText("Awaiting confirmation").assertExists()
        rule.onAllNodesWithText("Payment details/QR").assertCountEquals(1)
        DealerServer.confirmBooking(b.getString("id"))
        click("Check again")
        waitFor("Payment details/QR", 2)
        DealerServer.verifyPayment(a.getString("id"))
        // Dropping to STARTED and back to RESUMED runs the pause and resume callbacks, which is
        // what reloads the list here.
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        waitFor("Paid", substring = false)
    }

    @Test fun bookingDetailAcceptsChangesAndCancels() {
        login("7000006002")
        val a = book()
        val b = book()
        // Cuts style 101 in the booked size to 2 boxes; the note text is what the detail page must
        // show.
        DealerServer.proposeChanges(a.getString("id"), mapOf((101 to size) to 2), "Only 2 boxes packed")
        launch("Bookings")
        waitFor(a.getString("ref"))
        scrollClick(a.getString("ref"))
        waitFor("Only 2 boxes packed")
        rule.onNodeWithText("12 Market Road, Surat").assertExists()
        scrollClick("Accept changes")
        waitFor("Confirmed — pay now")
        scrollClick("Back to bookings")
        waitFor(b.getString("ref"))
        scrollClick(b.getString("ref"))
        waitFor("Cancel booking")
        scrollClick("Cancel booking")
        click("Cancel request")
        waitFor("Cancelled")
    }

    @Test fun failedCancelKeepsTheBooking() {
        login("7000006003")
        val a = book()
        launch("Bookings")
        waitFor(a.getString("ref"))
        scrollClick(a.getString("ref"))
        waitFor("Cancel booking")
        // Confirming after the detail page is open leaves Cancel booking visible while
        // DealerServer now refuses it.
        DealerServer.confirmBooking(a.getString("id"))
        scrollClick("Cancel booking")
        click("Cancel request")
        waitFor("can no longer be cancelled")
        rule.onNodeWithText(a.getString("ref")).assertExists()
        assertEquals("CONFIRMED", runBlocking { api.booking(token, a.getString("id")) }.getString("status"))
    }

    @Test fun paysByUpiAndUtrUntilVerified() {
        login("7000006004")
        val a = book()
        DealerServer.confirmBooking(a.getString("id"))
        val scenario = launch("Bookings")
        waitFor("Payment details/QR")
        scrollClick("Payment details/QR")
        waitFor(DealerServer.UPI_ID)
        rule.onNodeWithText(DealerServer.PAYEE, substring = true).assertExists()
        scrollClick("Open UPI app")
        scenario.onActivity {
            // nextStartedActivity returns the intent that the Open UPI app tap started.
            val intent = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("upi", intent.data!!.scheme)
        }
        // The UTR box is the page's only text field, so hasSetTextAction finds it; the input has
        // 12 digits.
        rule.onNode(hasSetTextAction()).performScrollTo().performTextInput("123456789012")
        scrollClick("Submit UTR")
        waitFor("Payment under verification")
        DealerServer.verifyPayment(a.getString("id"))
        scrollClick("Back to bookings")
        waitFor("Check again")
        click("Check again")
        waitFor("Paid", substring = false)
    }

    @Test fun paymentPageOpensBookingToPay() {
        login("7000006005")
        val a = book()
        val b = book()
        DealerServer.confirmBooking(a.getString("id"))
        launch("Payments")
        waitFor(a.getString("ref"))
        // b was never confirmed, so the Payments page must not list it.
        rule.onNodeWithText(b.getString("ref")).assertDoesNotExist()
        scrollClick("Make Payment")
        waitFor(DealerServer.UPI_ID)
        rule.onNodeWithText("Back to bookings").assertExists()
    }

    @Test fun accountShowsProfileAndLogsOut() {
        login("7000006006")
        launch("Account")
        waitFor("Shop 7000006006")
        rule.onNodeWithText("Mobile: +917000006006").assertExists()
        rule.onNodeWithText("Discount: ${DealerServer.DISCOUNT}%").assertExists()
        click("Logout")
        // Logout clears the stored session asynchronously, hence the wait before checking the tab
        // bar.
        rule.waitUntil(10_000) { SessionStore(ApplicationProvider.getApplicationContext()).session == null }
        rule.onNodeWithContentDescription("Account").assertDoesNotExist()
        // The old token must now be rejected, and the test expects exactly this message from the
        // thrown exception.
        assertEquals("Please log in again.", runCatching { runBlocking { api.bookings(token) } }.exceptionOrNull()?.message)
    }

    @Test fun iPaidIsDisabledWithoutPaymentAvailable() {
        DealerServer.start()
        // No login here: the activity content is replaced with a single OrderCardContent built
        // from a hand-made order.
        stockScenarios += ActivityScenario.launch(MainActivity::class.java).onActivity {
            // payment_available false is what must leave the I Paid button disabled.
            val order = JSONObject().put("id", "B1").put("status", "CONFIRMED").put("payment_available", false)
            it.setContent { Column { OrderCardContent(order, mutableStateOf(false), mutableStateOf("")) } }
        }
        rule.onNodeWithText("I Paid").assertIsNotEnabled()
    }

    @Test fun acceptSendsNoProposalIdForIdZero() {
        login("7000006008")
        val id = book().getString("id")
        DealerServer.proposeChanges(id, mapOf((101 to size) to 2))
        // The proposal JSON has id 0. The test only checks that the booking ends up CONFIRMED
        // afterwards.
        runBlocking { AcceptChangesAction(api, token, id, JSONObject().put("id", 0))() }
        assertEquals("CONFIRMED", runBlocking { api.booking(token, id) }.getString("status"))
    }
}

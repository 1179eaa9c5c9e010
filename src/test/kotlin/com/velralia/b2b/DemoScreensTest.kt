/*
 * Exercises the demo build's screens as they appear on launch: application, OTP login, catalogue,
 * detail, cart quote, order, payment report, orders and account. The see, type and tap helpers
 * find nodes by text. login and toPayment chain those helpers into a fixed path that ends on the
 * order's payment page, and every payment test starts from there. pickScreenshot serves a proof of
 * a chosen MIME type and byte length through a content uri, then answers the app's picker with
 * that uri. The expected amounts and order number are the ones the demo data produces.
 */
package com.velralia.b2b

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast

/** The demo build's B2B screens, launched as the app starts: MainActivity on DemoRepository. */
@RunWith(RobolectricTestRunner::class)
class DemoScreensTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Matches by substring and waits up to 10 s; waitUntil throws on timeout, so a missing text
     * fails the test here.
     */
    private fun see(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextReplacement(text)
    /** Clicks [text], scrolled into view when it is on a scrolling page. */
    private fun tap(text: String) = rule.onNodeWithText(text).run { runCatching { performScrollTo() }; performClick() }

    /**
     * The default code is the one that wrongOtpShowsItsMessage sees displayed, so login succeeds
     * unless another code is passed.
     */
    private fun login(code: String = "000000") {
        // Waits for Verify so the OTP step is on screen before the OTP field is typed into.
        type("Mobile", "9876543210"); tap("Send OTP"); see("Verify")
        type("OTP", code); tap("Verify")
    }

    /**
     * row picks the nth Boxes field and the nth Add button, relying on both lists being in the
     * same on-screen order, one pair per size.
     */
    private fun addBoxes(row: Int, boxes: String) {
        rule.onAllNodesWithText("Boxes")[row].performTextReplacement(boxes)
        rule.onAllNodesWithText("Add")[row].performClick()
    }

    private fun toPayment() {
        // The cart count in the button label confirms that the detail page opened empty and that
        // the add registered (0 becomes 1).
        login(); see("OR779-12"); tap("OR779-12"); see("Go to cart (0)")
        addBoxes(0, "2"); tap("Go to cart (1)")
        type("Delivery address", "Sample Market, Odisha"); tap("Get quote"); see("Place order")
        tap("Place order"); see("Order DEMO-1001")
    }

    /** Answers the screenshot picker with a proof of [type] and [size] bytes. */
    private fun pickScreenshot(type: String, size: Int) {
        // The uri's authority must match the provider registered below, and the stream is
        // registered for this exact uri.
        val uri = Uri.parse("content://proof/shot")
        // Only getType carries information; it hands the app the MIME type under test, while
        // query, insert, delete and update return nothing.
        ShadowContentResolver.registerProviderInternal("proof", object : ContentProvider() {
            override fun onCreate() = true
            override fun getType(uri: Uri) = type
            override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
            override fun insert(u: Uri, v: ContentValues?) = null
            override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
            override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        // The app reads size zero bytes, so only the length and type reach its checks, not real
        // image content.
        shadowOf(rule.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(ByteArray(size)))
        // After a first pick the button's label changes to Screenshot attached, so a second pick
        // in the same test must tap that label instead.
        tap(if (rule.onAllNodesWithText("Attach screenshot").fetchSemanticsNodes().isEmpty()) "Screenshot attached" else "Attach screenshot")
        val picker = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // Delivers the picker result on the UI thread, as the system would, with the uri as the
        // result's data.
        rule.runOnUiThread { shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri)) }
        see("Screenshot attached")
    }

    @Test fun applicationAndOtpLogin() {
        tap("New dealer? Apply")
        type("Mobile", "9876543210"); type("Shop name", "Ravi Textiles"); type("Shop address", "Main Bazaar, Cuttack")
        tap("Apply"); see("Application submitted (demo does not notify a real team).")
        tap("Back to login"); login(); see("Menswear")
    }

    @Test fun wrongOtpShowsItsMessage() {
        login("123456"); see("DEMO OTP: 000000")
        rule.onNodeWithText("Verify").assertExists()
    }

    @Test fun homeShowsProductsWithDealerPriceAndOpensOne() {
        login(); see("OR779-12"); see("₹3,355.20 / box"); see("40% Shop OFF")
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("OR779-12", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        tap("OR779-12"); see("Trackpants · 8 pcs / box"); see("2XL")
    }

    @Test fun detailCartQuoteAndOrder() {
        login(); see("OR779-12"); tap("OR779-12"); see("Go to cart (0)")
        // Ninety-nine boxes on the second size is refused, and nothing is added, since the cart
        // label still reads 1 after the next add.
        addBoxes(1, "99"); see("Quantity exceeds verified stock")
        addBoxes(0, "2"); tap("Go to cart (1)"); see("OR779-12 · M × 2 boxes")
        type("Delivery address", "Sample Market, Odisha"); tap("Get quote")
        // Two boxes at ₹3,355.20 give ₹6,710.40; the discount line is 40% of the list total
        // (₹11,184.00 → ₹4,473.60), and adding ₹60.39 gives ₹6,770.79.
        see("Place order"); see("-₹4,473.60"); see("₹60.39"); see("₹6,770.79")
        tap("Place order"); see("Order DEMO-1001"); see("Outstanding ₹6,770.79")
    }

    @Test fun quoteRefusedForEmptyCartOrBlankAddress() {
        login(); see("OR779-12"); tap("Cart (0)")
        // Failed requirement. is the message Kotlin's require throws with when given no message;
        // here it comes from quoting an empty cart.
        type("Delivery address", "Sample Market, Odisha"); tap("Get quote"); see("Failed requirement.")
        tap("Products"); see("OR779-12"); tap("OR779-12"); see("Go to cart (0)")
        // The address typed on the earlier visit is expected not to carry over, so this refusal is
        // the blank-address case.
        addBoxes(0, "1"); tap("Go to cart (1)"); tap("Get quote"); see("Failed requirement.")
        rule.onNodeWithText("Place order").assertDoesNotExist()
    }

    @Test fun screenshotReportIsPendingNotPaid() {
        toPayment(); pickScreenshot("image/png", 1_000)
        tap("Report payment"); see("VERIFICATION_PENDING")
        // The toast must state that the payment is still unpaid, not just that the report was
        // sent.
        assertEquals("Payment report sent. Verification pending — NOT paid.", ShadowToast.getTextOfLatestToast())
    }

    @Test fun screenshotOverTwoMegabytesOrOfAnotherTypeRefused() {
        toPayment()
        // 2,100,000 bytes is over 2 MB whether a megabyte is read as 1,000,000 or 1,048,576 bytes.
        pickScreenshot("image/png", 2_100_000); tap("Report payment"); see("Screenshot exceeds 2 MB")
        pickScreenshot("image/gif", 1_000); tap("Report payment"); see("Use PNG/JPEG/WebP screenshot")
    }

    @Test fun reportWithoutUtrOrScreenshotRefused() {
        // With neither a UTR nor a screenshot the report is refused, and the payment page stays
        // open.
        toPayment(); tap("Report payment"); see("Failed requirement.")
        rule.onNodeWithText("Order DEMO-1001").assertExists()
    }

    @Test fun ordersOpenPaymentAndAccountLogsOut() {
        // The orders list shows the placed order as awaiting payment, with the same total the
        // quote gave.
        toPayment(); tap("Orders"); see("AWAITING_PAYMENT · ₹6,770.79")
        tap("DEMO-1001"); see("Order DEMO-1001")
        tap("Account"); see("Sample Garments Shop"); see("40% dealer discount")
        tap("Logout"); see("Send OTP")
    }
}

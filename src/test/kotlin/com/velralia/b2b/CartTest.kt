/*
 * Drives the booking list screen of the logged-in app against DealerServer. It checks three
 * things: booking clears the list, the Book Order button is gated by the address and by a stock
 * error, and a failed booking leaves the list intact. Each test logs in with stockLogin and fills
 * the list with stockAddOneBox. It then checks server-side results through WholesaleApi. withStyle
 * changes DealerServer stock only inside a try/finally that writes the original count back, so
 * later tests see unchanged stock.
 */
package com.velralia.b2b

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.velralia.b2b.data.WholesaleApi
import com.velralia.b2b.stub.DealerServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class CartTest {
    @get:Rule val rule = stockRule()

    /**
     * Closes every activity that stockLogin launched, so no scenario carries over into the next
     * test.
     */
    @After fun close() = stockClose()
    private val api = WholesaleApi(BuildConfig.API_BASE_URL)

    private fun address(text: String) = rule.onNodeWithText("Delivery address *").performTextReplacement(text)
    private fun book() = rule.onNodeWithText("Book Order")

    /** Runs [block] with style [id]'s first size in stock, which [block] may sell out; restores it after. */
    private fun withStyle(id: Int, block: (String, String) -> Unit) {
        // addDealer's result is passed as the token to api.style, so the style is read before any
        // test login happens.
        val style = runBlocking { api.style(DealerServer.start().addDealer("9700031399", "2468"), id) }
        // Throws NoSuchElementException if every size of the style is sold out, which fails the
        // test before the block runs.
        val size = style.sizes.first { it !in style.soldOutSizes }
        // The finally restores the count read before the block even when an assertion fails;
        // getValue throws if the size has no availability entry.
        try { block(style.styleCode, size) } finally { DealerServer.setStock(id, size, style.availability.getValue(size)!!) }
    }

    @Test fun cartBooksTheListAndClearsIt() {
        val (_, token) = rule.stockLogin("9700031301")
        rule.stockAddOneBox("LG-119")
        rule.onNodeWithText("+").performClick()
        rule.stockWait("2 boxes", true)
        address("45 Station Road, Surat")
        book().performClick()
        // Polls the server for up to 10 s until this token has at least one booking, so the UI
        // checks below start only after the booking exists.
        rule.waitUntil(10_000) { runBlocking { api.bookings(token) }.isNotEmpty() }
        rule.onNodeWithText("List").performClick()
        rule.onNodeWithText("Continue shopping").performClick()
        rule.stockWait("Stock synced", true)
    }

    @Test fun bookingIsDisabledForAShortAddressOrAnEstimateError() = withStyle(130) { code, size ->
        rule.stockLogin("9700031302")
        rule.stockAddOneBox(code)
        address("abc")
        book().assertIsNotEnabled()
        address("45 Station Road, Surat")
        book().assertIsEnabled()
        // Stock goes to zero only after the button was seen enabled, so the following quantity
        // change is what produces the sold-out estimate error.
        DealerServer.setStock(130, size, 0)
        rule.onNodeWithText("+").performClick()
        rule.stockWait("$code size $size is sold out.")
        book().assertIsNotEnabled()
    }

    @Test fun aFailedBookingKeepsTheList() = withStyle(131) { code, size ->
        rule.stockLogin("9700031303")
        rule.stockAddOneBox(code)
        address("45 Station Road, Surat")
        // The address is valid and the box is already listed, so the button stays clickable and
        // the failure comes from the booking request itself.
        DealerServer.setStock(131, size, 0)
        book().performClick()
        rule.stockWait("$code size $size is sold out.")
        rule.onNodeWithText("Size $size · 1 box").assertExists()
        book().assertIsEnabled()
    }
}

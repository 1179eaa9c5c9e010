/*
 * Tests the style detail page of the logged-in app against DealerServer: adding boxes to the
 * booking list, sharing an original picture, and keeping state across activity recreation. Each
 * test first reads the style through WholesaleApi. Because of that, the expected title, in-stock
 * size and available piece count come from the server rather than fixed strings.
 */
package com.velralia.b2b

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.velralia.b2b.data.WholesaleApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class DetailTest {
    @get:Rule val rule = stockRule()

    @After fun close() = stockClose()

    @Test fun detailAddsBoxesToTheBookingListAndShares() {
        val (_, token) = rule.stockLogin("9700031201")
        val style = runBlocking { WholesaleApi(BuildConfig.API_BASE_URL).style(token, 103) }
        // The first size not sold out is taken to be the one that the first enabled + button on
        // the page changes.
        val size = style.sizes.first { it !in style.soldOutSizes }
        rule.onNode(hasSetTextAction()).performTextReplacement(style.styleCode)
        // KU-101 vanishing from the catalogue shows that the search results have replaced the
        // default list.
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription("Catalogue KU-101")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithContentDescription("Catalogue ${style.styleCode}").performClick()
        rule.stockWait(style.title)
        rule.stockWait("${style.availability[size]} pcs available")
        rule.onNodeWithContentDescription("Picture 2").performClick()
        // FileProvider caches its roots statically, but each Robolectric test has a cache dir of its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        rule.onNodeWithText("Share original").performClick()
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The share is started from the application context, so the test polls that shadow until
        // an activity start is recorded.
        rule.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does, so the
        // MIME type is read from the inner intent.
        assertEquals("image/*", shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        // Two clicks on the first enabled + make two boxes of the chosen size, which the booking
        // list confirms below.
        repeat(2) { rule.onAllNodes(hasText("+") and isEnabled())[0].performClick() }
        rule.onNodeWithText("Add to Order", substring = true).performClick()
        rule.onNodeWithText("1").assertExists()
        rule.onNodeWithText("View booking list").performClick()
        rule.stockWait("Size $size · 2 boxes")
    }

    @Test fun turningThePhoneKeepsTheStyleAndTheBookingList() {
        val (scenario, token) = rule.stockLogin("9700031202")
        val style = runBlocking { WholesaleApi(BuildConfig.API_BASE_URL).style(token, 118) }
        val size = style.sizes.first { it !in style.soldOutSizes }
        rule.stockAddOneBoxOnDetail(style.styleCode)
        // Recreating the activity, as on rotation, must bring back the same style with its
        // availability.
        scenario.recreate()
        rule.stockWait("${style.availability[size]} pcs available")
        rule.onNodeWithText(style.title).assertExists()
        rule.onNodeWithText("View booking list").performClick()
        // A second recreation, now on the booking list, must keep the one box that was added
        // before the first recreation.
        scenario.recreate()
        rule.stockWait("Size $size · 1 box")
    }
}

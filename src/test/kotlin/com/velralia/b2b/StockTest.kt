package com.velralia.b2b

import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.velralia.b2b.data.ApiRepository
import com.velralia.b2b.data.SessionStore
import com.velralia.b2b.data.WholesaleApi
import com.velralia.b2b.stub.DealerServer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * A rule whose coroutines resume on the main thread, as in the app (the default one resumes them on IO threads,
 * where layout and toasts fail); with it performScrollTo never ends, so long pages are tested on a tall screen.
 * Another [rule] (BookingsTest's) gets the same flush of the main looper after each test.
 */
@OptIn(ExperimentalTestApi::class)
internal fun stockRule(rule: ComposeTestRule = createEmptyComposeRule(StandardTestDispatcher())): ComposeTestRule =
    object : ComposeTestRule by rule {
        // Runs what the rule's teardown left on the main looper: a lost snapshot-apply would keep later tests from idling.
        override fun apply(base: Statement, description: Description) = rule.apply(base, description).let { s ->
            object : Statement() { override fun evaluate() = try { s.evaluate() } finally { shadowOf(Looper.getMainLooper()).idle() } }
        }
    }

/** The activities the stock tests and BookingsTest launched; each test class closes them after each test. */
internal val stockScenarios = mutableListOf<ActivityScenario<MainActivity>>()

internal fun stockClose() = stockScenarios.apply { forEach { it.close() } }.clear()

/** Logs [mobile] in against the stand-in, launches MainActivity and returns the session's token. */
internal fun ComposeTestRule.stockLogin(mobile: String): Pair<ActivityScenario<MainActivity>, String> {
    DealerServer.start()
    DealerServer.addDealer(mobile, "2468", "Stock Test Shop")
    val session = runBlocking { ApiRepository(BuildConfig.API_BASE_URL).pinLogin(mobile, "2468") }
    SessionStore(ApplicationProvider.getApplicationContext()).session = session
    val scenario = ActivityScenario.launch(MainActivity::class.java).also { stockScenarios += it }
    stockWait("KU-101")
    return scenario to session.accessToken
}

internal fun ComposeTestRule.stockWait(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

/** Finds [code] by search, opens it and adds one box of its first size in stock; ends on the booking list (a tall screen shows it whole). */
internal fun ComposeTestRule.stockAddOneBox(code: String) {
    stockAddOneBoxOnDetail(code)
    onNodeWithText("View booking list").performClick()
    stockWait("Total")
}

/** As [stockAddOneBox], but ends on the style's detail. */
internal fun ComposeTestRule.stockAddOneBoxOnDetail(code: String) {
    onNode(hasSetTextAction()).performTextReplacement(code)
    waitUntil(10_000) { onAllNodes(hasContentDescription("Catalogue $code")).fetchSemanticsNodes().size == 1 && onAllNodes(hasContentDescription("Catalogue KU-101")).fetchSemanticsNodes().isEmpty() }
    onNode(hasContentDescription("Catalogue $code")).performClick()
    stockWait("pcs available", true)
    onAllNodes(hasText("+") and isEnabled())[0].performClick()
    onNodeWithText("Add to Order", substring = true).performClick()
}

@RunWith(RobolectricTestRunner::class)
class StockTest {
    @get:Rule val rule = stockRule()

    @After fun close() = stockClose()
    private val api = WholesaleApi(BuildConfig.API_BASE_URL)

    @Test fun homeFiltersByCategoryAndSearch() {
        rule.stockLogin("9700031101")
        rule.stockWait("Stock synced", true)
        rule.onNodeWithText("Leggings", substring = true).performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("LG-114")).fetchSemanticsNodes().isNotEmpty() && rule.onAllNodes(hasText("KU-101")).fetchSemanticsNodes().isEmpty() }
        rule.onNode(hasSetTextAction()).performTextReplacement("zzz")
        rule.stockWait("No styles match “zzz”.")
    }

    @Test fun pagingStopsAtTheLastPage() {
        val (_, token) = rule.stockLogin("9700031102")
        val first = runBlocking { api.styles(token, "", "", 1) }
        val next = runBlocking { api.styles(token, "", "", 2) }.items.first().styleCode
        val grid = rule.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("KU-101")))
        grid.performScrollToIndex(first.items.size)
        rule.stockWait(next)
        rule.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText(next))).performScrollToIndex(first.total)
        rule.stockWait("All ${first.total} styles shown")
        assertTrue(first.pages == 2 && rule.onAllNodes(hasText("Load more")).fetchSemanticsNodes().isEmpty())
    }

    @Test fun newCatalogueVersionReloadsOnResumeAndRefresh() {
        val (scenario, token) = rule.stockLogin("9700031103")
        val style = runBlocking { api.style(token, 150) }
        val size = style.sizes.first()
        try {
            ShadowToast.reset()
            DealerServer.setStock(150, size, 0)
            scenario.moveToState(Lifecycle.State.STARTED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Stock updated" }
            ShadowToast.reset()
            DealerServer.setStock(150, size, 12)
            rule.onNodeWithText("Refresh").performClick()
            rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Stock updated" }
        } finally {
            DealerServer.setStock(150, size, style.availability.getValue(size)!!)
        }
    }
}

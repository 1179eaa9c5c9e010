/*
 * Launches MainActivity against DealerServer, draws its window into a bitmap saved as
 * target/screen.png, and prints the text of the whole semantics tree. Native graphics mode makes
 * view.draw render real pixels into the bitmap.
 */
package com.velralia.b2b

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import com.velralia.b2b.stub.DealerServer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command's launcher (README): starts the dealer server stand-in, launches MainActivity
 * under Robolectric, saves the screen as target/screen.png and prints the screen's text.
 * Not part of the default test run; `-Dtest=StartApp` picks it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    init { DealerServer.start() }

    @get:Rule val app = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        app.waitForIdle()
        // The sleep and second waitForIdle let work started after the first idle settle before the
        // screen is captured.
        Thread.sleep(1500)
        app.waitForIdle()
        val view = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and opening the stream fails if target
        // does not exist.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen (${if (BuildConfig.DEMO_MODE) "demo" else "live"} build), saved as target/screen.png:")
        println(screenText(app.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString("\n"))
    }

    /**
     * Walks the unmerged tree depth-first, parents before children, joining each node's Text
     * entries with spaces and showing editable text in brackets.
     */
    private fun screenText(node: SemanticsNode): List<String> =
        listOfNotNull(
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { "[$it]" },
        ) + node.children.flatMap { screenText(it) }
}

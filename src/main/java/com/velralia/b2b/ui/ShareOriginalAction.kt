package com.velralia.b2b.ui

import android.content.Context
import android.widget.Toast
import com.velralia.b2b.data.WStyle
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

/** Shares the original image, showing a toast if that fails. */
internal class ShareOriginalAction(
    private val context: Context,
    private val style: WStyle,
    private val url: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Every failure from sharing ends here, so the caller never sees it. Only the toast reports
        // it; a cancellation is passed on.
        try {
            shareOriginal(context, style, url)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Toast.makeText(context, "Could not share. Please try again.", Toast.LENGTH_LONG).show()
        }
    }
}

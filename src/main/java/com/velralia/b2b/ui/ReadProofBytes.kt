/*
 * Copies the selected proof into memory on the IO dispatcher, reading at most about 2,000,000
 * bytes so the caller's size check can reject larger files.
 */
package com.velralia.b2b.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream

suspend fun readProofBytes(
    context: Context,
    proofUri: MutableState<Uri?>,
): ByteArray? = withContext(Dispatchers.IO) {
    // Throws when no Uri is selected, and returns null when the resolver yields no stream.
    context.contentResolver.openInputStream(requireNotNull(proofUri.value))?.use { input ->
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        // Stops once just past the size limit; the caller rejects anything larger.
        while (output.size() <= 2_000_000) {
            val read = input.read(buffer)
            if (read < 0) break
            output.write(buffer, 0, read)
        }
        output.toByteArray()
    }
}

/*
 * Downloads an order's QR image on the IO dispatcher and decodes it, giving null for undecodable
 * bytes while open or read errors reach the caller.
 */
package com.velralia.b2b.ui

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.velralia.b2b.core.ManualUpiOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

internal suspend fun loadQrBitmap(order: ManualUpiOrder): ImageBitmap? =
    withContext(Dispatchers.IO) {
        URL(order.qrImageUrl).openStream().use { stream ->
            BitmapFactory.decodeStream(stream)?.asImageBitmap()
        }
    }

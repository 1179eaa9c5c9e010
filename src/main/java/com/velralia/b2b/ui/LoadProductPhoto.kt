/*
 * Picks one image source for a product, reads it whole, and hands the bytes to decodeSampled with
 * 1600 when fitImage is set, else 720. Any failure to open, read or decode yields null.
 */
package com.velralia.b2b.ui

import android.content.Context
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.velralia.b2b.core.WholesaleProduct
import java.net.URL

internal suspend fun loadProductPhoto(
    variantImageUrl: String?,
    product: WholesaleProduct,
    context: Context,
    fitImage: Boolean,
): ImageBitmap? {
    val catalogAsset = product.catalogAsset
    val remoteImageUrl = product.imageUrl

    val stream = try {
        when {
            variantImageUrl?.startsWith("https://") == true -> {
                URL(variantImageUrl).openStream()
            }
            catalogAsset != null -> context.assets.open(catalogAsset)
            remoteImageUrl?.startsWith("https://") == true -> URL(remoteImageUrl).openStream()
            else -> null
        }
    } catch (_: Exception) {
        return null
    } ?: return null

    return try {
        stream.use { input ->
            val bytes = input.readBytes()
            decodeSampled(bytes, if (fitImage) 1600 else 720)?.asImageBitmap()
        }
    } catch (_: Exception) {
        null
    }
}

/*
 * Row label for the gallery button whose text depends on whether the shared photo state holds any
 * bytes.
 */
package com.velralia.b2b.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ShopRegisterGalleryLabel(
    private val photo: MutableState<ByteArray?>,
) {
    /**
     * Reading photo.value here makes the label recompose on change; null shows the choose prompt.
     */
    @Composable
    operator fun RowScope.invoke(): Unit = Text(
        if (photo.value == null) "🖼 Choose from Gallery" else "🖼 Replace",
    )
}

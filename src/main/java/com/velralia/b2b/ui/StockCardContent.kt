/*
 * Draws the body of a stock card inside a column: a full-width picture from the style's thumbnail
 * URL, then one row holding the style code and a price label, where a null dealerBoxPaise gives a
 * gray fallback text.
 */
package com.velralia.b2b.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velralia.b2b.data.WStyle

@Composable
internal fun ColumnScope.StockCardContent(style: WStyle) {
    // The aspect ratio sets height to width divided by 0.82, so a 164 dp wide card gets a 200 dp
    // tall picture.
    NetPicture(
        style.thumbUrl,
        contentDescription = "Catalogue ${style.styleCode}",
        modifier = Modifier.fillMaxWidth().aspectRatio(0.82f)
    )
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the code only the width the price leaves, so a long code is ellipsized
        // while the price stays whole.
        Text(
            style.styleCode,
            fontWeight = FontWeight.Bold,
            fontSize = 13.sp,
            color = WPurple,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        // One null check picks both the text and its colour; non-null values go through inr and
        // show in WOrange.
        Text(
            style.dealerBoxPaise?.let { inr(it) } ?: "Price on request",
            color = if (style.dealerBoxPaise != null) WOrange else Color.Gray,
            fontWeight = FontWeight.Bold,
            fontSize = 11.sp,
            maxLines = 1,
        )
    }
}

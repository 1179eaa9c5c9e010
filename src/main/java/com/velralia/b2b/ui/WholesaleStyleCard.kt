/*
 * Renders one wholesale style as a clickable white card in a lazy grid item, taking the style by
 * index from the captured list. An instance serves as the item content lambda. Tapping the card
 * passes that same style to onOpen, and StockCardContent draws the card body.
 */
package com.velralia.b2b.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.velralia.b2b.data.WStyle

/** Слот карточки оптового стиля в вертикальной сетке. */
internal class WholesaleStyleCard(
    private val items: List<WStyle>,
    private val onOpen: (WStyle) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index comes from the grid and must fall inside items, or the lookup throws.
        val style = items[index]
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onOpen(style) },
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        ) { StockCardContent(style) }
    }
}

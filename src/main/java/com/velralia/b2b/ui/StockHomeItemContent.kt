/*
 * Draws one grid cell for the wholesale product at a given index: a clickable white card with a
 * photo, the style code, the sizes, a price line, an optional discount badge and a fixed hint. The
 * product comes from the list held at construction, and tapping the card passes that product to
 * onSelect. A price appears only when the dealer discount is known and at least one orderable
 * variant has a box price. Otherwise the price line reads "Check stock".
 */
package com.velralia.b2b.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velralia.b2b.core.CartRules
import com.velralia.b2b.core.PricingRules
import com.velralia.b2b.core.WholesaleProduct

internal class StockHomeItemContent(
    private val items: List<WholesaleProduct>,
    private val onSelect: (WholesaleProduct) -> Unit,
    private val dealerDiscountPercent: Int?
) {

    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        // The index must fall inside items, or the lookup throws IndexOutOfBoundsException before
        // anything is drawn.
        val item = items[index]

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = { onSelect(item) }
                ),
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            // The photo fills the card's width at a fixed 165dp height, above the text column.
            ProductPhoto(item, Modifier.fillMaxWidth().height(165.dp))

            Column(
                modifier = Modifier.padding(10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    item.styleCode,
                    color = DeepPurple,
                    fontWeight = FontWeight.ExtraBold
                )
                // Repeated sizes collapse, keeping the order each first appears, so sizes M, L, M
                // show as "M / L" on one line.
                Text(
                    item.variants.map { it.size }.distinct().joinToString(" / "),
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1
                )
                // Lowest box price among the orderable variants
                val lowestBoxPrice = item.variants
                    .filter { CartRules.isOrderable(it) }
                    .mapNotNull { it.pricePerBoxPaise }
                    .minOrNull()
                // Both values are needed for a price. For example, with orderable variants priced
                // 12000 and 9000 paise and a null price on a third, 9000 goes to
                // discountedBoxPrice and is formatted by inr. If no orderable variant has a price,
                // or the discount is null, the label is "Check stock".
                val priceLabel = if (lowestBoxPrice != null && dealerDiscountPercent != null) {
                    inr(PricingRules.discountedBoxPrice(lowestBoxPrice, dealerDiscountPercent)) + " / box"
                } else {
                    "Check stock"
                }
                Text(
                    priceLabel,
                    color = Orange,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodySmall
                )
                // The badge depends only on the discount, so it still shows when the price line
                // reads "Check stock".
                if (dealerDiscountPercent != null) {
                    Text(
                        "${dealerDiscountPercent}% Shop OFF",
                        color = WGreen,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                Text(
                    "View sizes & boxes",
                    color = Color.DarkGray,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

package com.velralia.b2b.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Badge for the detail screen showing the in-list count, drawn only when it is positive. */
internal class WholesaleDetailBadge(private val inList: Int) {
@Composable
operator fun BoxScope.invoke() = if (inList > 0) {
    Badge(containerColor = WOrange) { Text(inList.toString()) }
} else { Unit }
}

/*
 * Renders one cart row in a lazy list, chosen by its position in items. The invoke extension on
 * LazyItemScope reads that line and shows its thumbnail, style code and a size and box summary. It
 * then wires three buttons to action objects built from the booking list and the line. Each action
 * is remembered under the list and line as keys, so recomposition reuses it until either of them
 * changes.
 */
package com.velralia.b2b.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velralia.b2b.data.WLine

/** Cart row: thumbnail, style code, size/box summary and three actions on the booking list. */
class CartItemContent(
    private val items: List<WLine>,
    private val list: BookingList,
) {
@Composable
operator fun LazyItemScope.invoke(index: Int) {
    // Indexing throws if index falls outside items, so the caller must pass only positions within
    // its size.
    val line = items[index]
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        NetPicture(
            line.style.thumbUrl,
            line.style.styleCode,
            Modifier
                .size(52.dp)
                .clip(RoundedCornerShape(6.dp)),
        )
        // The weight of 1f gives this column whatever width is left after the thumbnail and the
        // buttons.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp),
        ) {
            Text(
                text = line.style.styleCode,
                fontWeight = FontWeight.Bold,
            )
            // A size of "MIXED" reads "Mixed-size box", and any other size reads, for example,
            // "Size M"; a box count of 1 gives "1 box", while 3 gives "3 boxes".
            Text(
                text = "${(if (line.size == "MIXED") "Mixed-size box" else "Size ${line.size}")} · " +
                    "${line.boxes} box${(if (line.boxes == 1) "" else "es")}",
                color = Color.Gray,
                fontSize = 12.sp,
            )
        }
        // Keying on both list and line rebuilds the action when either one changes, so a click
        // works on the current line.
        val decrease = remember(list, line) { DecreaseBoxesAction(list, line) }
        IconButton(onClick = decrease) { Text("−") }
        val increase = remember(list, line) { IncreaseBoxesAction(list, line) }
        IconButton(onClick = increase) { Text("+") }
        val remove = remember(list, line) { SetLineAction(list, line) }
        IconButton(onClick = remove) { Text("✕") }
    }
}
}

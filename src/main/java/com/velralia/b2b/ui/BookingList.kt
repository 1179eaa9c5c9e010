/*
 * Holds booking lines as Compose-observable state. set keeps one line per album image id and size,
 * and both set and clear issue a new random clientRef.
 */
package com.velralia.b2b.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.velralia.b2b.data.WLine
import com.velralia.b2b.data.WStyle

import java.util.UUID

// ---------------------------------------------------------------------------
// Бронь-лист: хранится локально (на устройстве). clientRef обновляется при каждом изменении списка.
// ---------------------------------------------------------------------------
class BookingList {
    val lines = mutableStateListOf<WLine>()
    var clientRef by mutableStateOf(UUID.randomUUID().toString())
    val drafts = mutableStateMapOf<String, Int>()

    /**
     * Zero or negative boxes deletes the matching line, or does nothing if none matches; otherwise
     * the line is replaced in place or appended, so set(s, "M", 3) then set(s, "M", 0) leaves
     * nothing.
     */
    fun set(style: WStyle, size: String, boxes: Int) {
        val i = lines.indexOfFirst { it.style.albumImageId == style.albumImageId && it.size == size }
        if (boxes <= 0) {
            if (i >= 0) lines.removeAt(i)
        } else if (i >= 0) lines[i] = WLine(style, size, boxes) else lines.add(WLine(style, size, boxes))
        // This is regenerated even when nothing was removed.
        clientRef = UUID.randomUUID().toString()
    }

    /**
     * Returns 0 when no line matches.
     */
    fun boxes(style: WStyle, size: String): Int =
        lines.firstOrNull { it.style.albumImageId == style.albumImageId && it.size == size }?.boxes ?: 0

    fun clear() { lines.clear(); clientRef = UUID.randomUUID().toString() }
}

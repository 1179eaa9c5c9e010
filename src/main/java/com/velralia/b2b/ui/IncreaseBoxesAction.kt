package com.velralia.b2b.ui

import com.velralia.b2b.data.WLine

/** Raises the quantity by one in [list]. */
internal class IncreaseBoxesAction(private val list: BookingList, private val line: WLine) : () -> Unit {
    override fun invoke() {
        // Uses boxes captured at construction, so 3 gives 4 even when invoked twice.
        list.set(line.style, line.size, line.boxes + 1)
    }
}

package com.velralia.b2b.ui

import com.velralia.b2b.data.WLine

/** Lowers the quantity by one in [list]. */
internal class DecreaseBoxesAction(private val list: BookingList, private val line: WLine) : () -> Unit {
    override fun invoke() {
        // Uses boxes captured at construction, so 3 gives 2 even when invoked twice.
        list.set(line.style, line.size, line.boxes - 1)
    }
}

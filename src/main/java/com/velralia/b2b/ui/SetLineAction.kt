package com.velralia.b2b.ui

import com.velralia.b2b.data.WLine

/**
 * Sets the quantity of [line] in [list] to zero via [BookingList.set].
 */
internal class SetLineAction(
    private val list: BookingList,
    private val line: WLine,
) : () -> Unit {
    /**
     * Only style and size are passed, so other WLine fields play no part.
     */
    override fun invoke() {
        list.set(line.style, line.size, 0)
    }
}

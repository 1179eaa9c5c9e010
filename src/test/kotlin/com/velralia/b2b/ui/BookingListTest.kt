/*
 * Checks BookingList. set adds, replaces or, with zero boxes, removes the line for a style and
 * size; boxes reads a quantity back; clear empties the list. clientRef must take a new value after
 * every set and every clear.
 */
package com.velralia.b2b.ui

import com.velralia.b2b.data.WStyle
import org.junit.Assert.*
import org.junit.Test

class BookingListTest {
    private fun style(id: Int, code: String = "S$id") =
        WStyle(id, code, "", "", "", "", listOf("M", "L"), null, emptyMap(), null, null, null, emptyMap(), true)
    /**
     * JUnit 4 makes a new test instance for each test method, so each test starts with an empty
     * list.
     */
    private val list = BookingList()

    @Test fun sameStyleAndSizeEditsOneLineAndBoxesReadsBack() {
        list.set(style(1), "M", 2)
        // Another WStyle with the same first argument (id 1) but a different code still edits the
        // existing M line, giving 3 lines in total, not 4.
        list.set(style(1, "other copy"), "M", 5)
        list.set(style(1), "L", 1)
        list.set(style(2), "M", 3)
        assertEquals(3, list.lines.size)
        assertEquals(listOf(5, 1, 3), listOf(style(1) to "M", style(1) to "L", style(2) to "M").map { list.boxes(it.first, it.second) })
        assertEquals(0, list.boxes(style(2), "L"))
    }

    @Test fun zeroRemovesTheLine() {
        list.set(style(1), "M", 2)
        list.set(style(2), "M", 3)
        list.set(style(1), "M", 0)
        assertEquals(listOf(2), list.lines.map { it.style.albumImageId })
        assertEquals(0, list.boxes(style(1), "M"))
    }

    @Test fun clearEmptiesTheList() {
        list.set(style(1), "M", 2)
        list.clear()
        assertTrue(list.lines.isEmpty())
    }

    @Test fun clientRefChangesOnEverySetAndOnClear() {
        val refs = mutableListOf(list.clientRef)
        // The two zero sets include one that removes a line already gone, and clientRef must
        // change even then.
        listOf(2, 4, 0, 0).forEach { list.set(style(1), "M", it); refs += list.clientRef }
        list.clear(); refs += list.clientRef
        list.clear(); refs += list.clientRef
        assertEquals(refs.size, refs.toSet().size)
    }
}

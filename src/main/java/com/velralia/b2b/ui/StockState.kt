/*
 * Groups the catalogue state: category and search filters, the loaded styles with paging counters,
 * stock timestamp, loading flags, error and message strings, and grid scroll position. Every field
 * except grid is Compose state, so each write triggers recomposition in its readers.
 */
package com.velralia.b2b.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.velralia.b2b.data.WCategories
import com.velralia.b2b.data.WStyle

// ---------------------------------------------------------------------------
// State
// ---------------------------------------------------------------------------

class StockState {
    var cats by mutableStateOf<WCategories?>(null)
    var category by mutableStateOf("")
    var search by mutableStateOf("")
    /**
     * This is a snapshot list, so adding or removing styles in place notifies readers while the
     * list reference stays the same.
     */
    val styles = mutableStateListOf<WStyle>()
    var page by mutableIntStateOf(0)
    /**
     * Starts at 1, while page and total both start at 0.
     */
    var pages by mutableIntStateOf(1)
    var total by mutableIntStateOf(0)
    var stockAt by mutableStateOf<String?>(null)
    var stale by mutableStateOf(false)
    var emptyMessage by mutableStateOf("")
    var version by mutableStateOf("")
    var listKey by mutableStateOf("")
    var loading by mutableStateOf(false)
    var refreshing by mutableStateOf(false)
    var moreError by mutableStateOf("")
    var lastError by mutableStateOf("")
    var okDay by mutableStateOf("")
    var okTime by mutableStateOf("")
    // состояние прокрутки LazyGrid
    val grid = LazyGridState()

}

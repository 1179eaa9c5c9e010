/*
 * Turns scroll snapshots into paging: each emitted triple (last item visible, item count,
 * scrolling) is checked, and a passing check launches the next page load in scope.
 */
package com.velralia.b2b.ui

import android.content.SharedPreferences
import com.velralia.b2b.data.WholesaleApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal fun WholesaleStockCollector(
    ss: StockState,
    scope: CoroutineScope,
    api: WholesaleApi,
    tok: String,
    prefs: SharedPreferences
): FlowCollector<Triple<Boolean, Int, Boolean>> {
    return FlowCollector{
        st ->
        val (isLast, itemsCount, isScrolling) = st
        // Loads only when idle at the list end, with no load-more error, pages left, and a list
        // key matching the current stock key.
        if (isLast && itemsCount > 0 && !isScrolling && ss.moreError.isBlank() && ss.page < ss.pages && ss.listKey == wholesaleStockKey(ss)) {
            scope.launch { wholesaleStockLoadMore(ss, api, tok, prefs) }
        }
    }
}

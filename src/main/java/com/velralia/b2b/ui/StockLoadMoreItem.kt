/*
 * Renders the footer cell of the stock grid, choosing one of four views from the shared
 * StockState. The branches run in order: an error first, then a spinner while a page is loading,
 * then a load-more button while pages remain, and otherwise a line with the total count. Both
 * buttons launch wholesaleStockLoadMore in the given scope with the same api, token and prefs.
 */
package com.velralia.b2b.ui

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velralia.b2b.data.WholesaleApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyGridItemScope.StockLoadMoreItem(
    state: StockState,
    scope: CoroutineScope,
    api: WholesaleApi,
    token: String,
    prefs: SharedPreferences
) {
    Box(
        modifier = Modifier.fillMaxWidth().padding(10.dp),
        contentAlignment = Alignment.Center
    ) {
        when {
            // Clearing moreError before the launch moves the next recomposition out of this
            // branch, to the spinner or button.
            state.moreError.isNotBlank() -> TextButton(
                onClick = {
                    state.moreError = ""
                    scope.launch { wholesaleStockLoadMore(state, api, token, prefs) }
                }
            ) { Text("Retry") }

            // This branch is checked before the plain button, so the button is hidden while a
            // request is running.
            state.page < state.pages && state.loading -> CircularProgressIndicator(
                modifier = Modifier.size(24.dp)
            )

            // Once page reaches pages, for example page 3 of 3, the footer shows the total count,
            // even if loading is still set.
            state.page < state.pages -> TextButton(
                onClick = { scope.launch { wholesaleStockLoadMore(state, api, token, prefs) } }
            ) { Text("Load more") }

            else -> Text(
                "All ${state.total} styles shown",
                color = Color.Gray,
                fontSize = 11.sp
            )
        }
    }
}

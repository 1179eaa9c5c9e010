/*
 * Runs the first stock page load, passing true as the final flag of wholesaleStockLoadFirst.
 */
package com.velralia.b2b.ui

import android.content.SharedPreferences
import com.velralia.b2b.data.WholesaleApi

internal suspend fun wholesaleStockFirstLoad(
    ss: StockState,
    api: WholesaleApi,
    tok: String,
    prefs: SharedPreferences
) = wholesaleStockLoadFirst(ss, api, tok, prefs, true)

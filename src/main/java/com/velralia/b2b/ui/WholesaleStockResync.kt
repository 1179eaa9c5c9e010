/*
 * Runs the stock sync check with its final flag true, the same arguments wholesaleStockRetrySync
 * passes.
 */
package com.velralia.b2b.ui

import android.content.Context
import android.content.SharedPreferences
import com.velralia.b2b.data.WholesaleApi

internal suspend fun wholesaleStockResync(
    ss: StockState,
    api: WholesaleApi,
    tok: String,
    appContext: Context,
    prefs: SharedPreferences
) = wholesaleStockSyncCheck(ss, api, tok, appContext, prefs, true)

/*
 * Runs the stock sync check with final flag true, the same call wholesaleStockResync makes.
 */
package com.velralia.b2b.ui

import android.content.Context
import android.content.SharedPreferences
import com.velralia.b2b.data.WholesaleApi

internal suspend fun wholesaleStockRetrySync(
    ss: StockState,
    api: WholesaleApi,
    tok: String,
    appContext: Context,
    prefs: SharedPreferences
) = wholesaleStockSyncCheck(ss, api, tok, appContext, prefs, true)

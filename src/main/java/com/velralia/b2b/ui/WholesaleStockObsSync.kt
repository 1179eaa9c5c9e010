/*
 * Runs the stock sync check with its final flag false, whereas the resync and retry variants pass
 * true.
 */
package com.velralia.b2b.ui

import android.content.Context
import android.content.SharedPreferences
import com.velralia.b2b.data.WholesaleApi

internal suspend fun wholesaleStockObsSync(
    ss: StockState,
    api: WholesaleApi,
    tok: String,
    appContext: Context,
    prefs: SharedPreferences
) = wholesaleStockSyncCheck(ss, api, tok, appContext, prefs, false)

/*
 * Suspends while running WholesaleOrdersLoad with force set to true, passing the caller's API,
 * token, context and state holders through unchanged; it makes the same call as
 * WholesaleOrdersCheckWithRefresh.
 */
package com.velralia.b2b.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velralia.b2b.data.WholesaleApi
import org.json.JSONObject

internal suspend fun WholesaleOrdersCheckAgain(
    api: WholesaleApi,
    token: String,
    context: Context,
    checking: MutableState<Boolean>,
    list: MutableState<List<JSONObject>>,
    error: MutableState<String>,
    checkedAt: MutableState<String>
) {
    WholesaleOrdersLoad(api, token, context, checking, list, error, checkedAt, force = true)
}

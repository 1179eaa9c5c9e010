/*
 * Suspends while running WholesaleOrdersLoad with the caller's arguments but without force, unlike
 * CheckAgain and CheckWithRefresh, which both pass true.
 */
package com.velralia.b2b.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velralia.b2b.data.WholesaleApi
import org.json.JSONObject

// Reloads with the default value of `force`.
internal suspend fun WholesaleOrdersReload(
    api: WholesaleApi,
    token: String,
    context: Context,
    checking: MutableState<Boolean>,
    list: MutableState<List<JSONObject>>,
    error: MutableState<String>,
    checkedAt: MutableState<String>
) {
    WholesaleOrdersLoad(api, token, context, checking, list, error, checkedAt)
}

package com.velralia.b2b.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velralia.b2b.data.WholesaleApi
import org.json.JSONObject

/**
 * Only delegates to WholesaleOrdersLoad; all outcomes arrive through the passed states.
 */
internal suspend fun wholesaleOrdersObserver(api: WholesaleApi, token: String, context: Context, checking: MutableState<Boolean>, list: MutableState<List<JSONObject>>, error: MutableState<String>, checkedAt: MutableState<String>) {
    WholesaleOrdersLoad(api, token, context, checking, list, error, checkedAt)
}

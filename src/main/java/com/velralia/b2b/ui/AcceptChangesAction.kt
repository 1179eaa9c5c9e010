package com.velralia.b2b.ui

import com.velralia.b2b.data.WholesaleApi
import org.json.JSONObject

/** Accepts the proposed changes, passing [prop]'s id when it is positive. */
internal class AcceptChangesAction(
    private val api: WholesaleApi,
    private val token: String,
    private val id: String?,
    private val prop: JSONObject?,
) {
    suspend operator fun invoke() {
        // No prop, no id, or an id of zero or less sends null. For example, id 0 sends null.
        api.acceptChanges(token, id!!, prop?.optInt("id", 0)?.takeIf { it > 0 })
    }
}

/*
 * Wraps the decline call as a suspend invokable. The id must be non-null when it runs.
 */
package com.velralia.b2b.ui

import com.velralia.b2b.data.WholesaleApi

/** Declines the proposed changes. */
internal class DeclineChangesAction(private val api: WholesaleApi, private val token: String, private val id: String?) {
    suspend operator fun invoke() {
        api.declineChanges(token, id!!)
    }
}

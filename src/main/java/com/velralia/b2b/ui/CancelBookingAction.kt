package com.velralia.b2b.ui

import com.velralia.b2b.data.WholesaleApi

/** Calls the cancel endpoint for the booking. */
internal class CancelBookingAction(private val api: WholesaleApi, private val token: String, private val id: String?) {
    suspend operator fun invoke() {
        // A null id throws NullPointerException here, before any request is sent.
        api.cancel(token, id!!)
    }
}

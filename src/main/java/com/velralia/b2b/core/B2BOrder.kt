package com.velralia.b2b.core

/**
 * One placed order as listed; the total is whole paise.
 */
data class B2BOrder(val id: String, val status: String, val totalPaise: Long, val createdAt: String)

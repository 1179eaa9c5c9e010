package com.velralia.b2b.data

/** One page of styles; page is 1-based. */
data class WPage(
    val items: List<WStyle>,
    val page: Int,
    val pages: Int,
    val total: Int,
    val version: String,
    val syncedAt: String?,
    val stale: Boolean,
    val emptyMessage: String,
)

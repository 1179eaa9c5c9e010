package com.velralia.b2b.data

/** The stock catalogue's categories with the catalogue version and sync notes. */
data class WCategories(
    val categories: List<WCategory>,
    val version: String,
    val syncedAt: String?,
    val stale: Boolean,
    val emptyMessage: String,
)

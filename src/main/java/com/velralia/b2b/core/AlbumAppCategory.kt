package com.velralia.b2b.core

/**
 * A catalogue tab with its subcategories.
 */
data class AlbumAppCategory(
    val id: String,
    val title: String,
    val sortOrder: Int,
    val visible: Boolean,
    val subcategories: List<AlbumSubcategory> = emptyList()
)

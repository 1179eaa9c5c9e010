/*
 * Immutable product record that nests its Variant options under shared style, category and catalog
 * data; album fields default to null and empty.
 */
package com.velralia.b2b.core

data class WholesaleProduct(
    val id: String,
    val styleCode: String,
    val aliases: List<String>,
    val category: String,
    val department: String,
    val catalogAsset: String?,
    val imageUrl: String?,
    val packPieces: Int?,
    val printedMrpPaise: Long?,
    val variants: List<Variant>,
    val publishedAt: String?,
    val lastStockVerifiedAt: String?,
    val albumCategoryId: String? = null,
    val albumSubcategoryIds: List<String> = emptyList(),
)

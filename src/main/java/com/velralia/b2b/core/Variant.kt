/*
 * One size-and-color option; its box count and per-box paise price may be null.
 */
package com.velralia.b2b.core

data class Variant(
    val id: String,
    val size: String,
    val color: String,
    val boxesAvailable: Int?,
    val stockStatus: StockStatus,
    val pricePerBoxPaise: Long?,
    val imageUrl: String? = null,
)

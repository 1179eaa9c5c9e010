package com.velralia.b2b.core

/**
 * One booked variant; prices are whole paise.
 */
data class CartLine(
    val variantId: String,
    val productId: String,
    val styleCode: String,
    val size: String,
    val color: String,
    val boxes: Int,
    val pricePerBoxPaise: Long?
)

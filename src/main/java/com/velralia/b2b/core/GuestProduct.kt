package com.velralia.b2b.core

/**
 * The standalone guest experience exposes only optional try-on fields. Catalogue prices,
 * dealer discounts, quote discounts, delivery charges and stock remain hidden.
 */
data class GuestProduct(
  val id: String,
  val styleCode: String,
  val imageUrl: String?,
  val categoryId: String?,
  val packPieces: Int?,
  val sizes: List<String>
)

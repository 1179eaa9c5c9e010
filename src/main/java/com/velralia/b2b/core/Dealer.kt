/*
 * Dealer profile, whose status decides whether CartRules.canSeePrices shows prices.
 */
package com.velralia.b2b.core

data class Dealer(
  val id: String,
  val shopName: String,
  val address: String,
  val mobile: String,
  val status: DealerStatus,
  val approvedDiscountPercent: Int? = null
)

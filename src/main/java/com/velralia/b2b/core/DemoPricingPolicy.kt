package com.velralia.b2b.core

/**
 * Client-side demo pricing policy.
 *
 * All monetary values are integer paise and discounts use basis points.
 */
data class DemoPricingPolicy(
  val dealerDiscountBasisPoints: Int = 4_000,
  val extraDiscountBasisPoints: Int = 0,
  val freeDeliveryFromPaise: Long = 2_500_000,
  val deliveryPercentBasisPoints: Int = 90,
  val flatDeliveryPaise: Long? = null
)

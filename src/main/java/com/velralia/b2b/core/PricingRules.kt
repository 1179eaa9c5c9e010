/*
 * Computes paise amounts from basis points, rounding half up, and builds a demo quote: dealer
 * discount, then extra discount on the remainder, then delivery.
 */
package com.velralia.b2b.core

object PricingRules {
    fun percentOf(amountPaise: Long, basisPoints: Int): Long {
        require(amountPaise >= 0 && basisPoints in 0..10_000)
        // Rounds half up: 1,999 paise at 250 bp is (499,750+5,000)/10,000 = 50; multiplyExact
        // throws on overflow instead of wrapping.
        return Math.multiplyExact(amountPaise, basisPoints.toLong()).plus(5_000L) / 10_000L
    }

    /**
     * Converts a whole-number percent to basis points, so 10 percent of 1,000 paise leaves 900; a
     * percent above 100 fails the require.
     */
    fun discountedBoxPrice(grossBoxPricePaise: Long, dealerPercent: Int): Long =
        grossBoxPricePaise - percentOf(grossBoxPricePaise, dealerPercent * 100)

    fun demoQuote(lines: List<CartLine>, policy: DemoPricingPolicy): Quote {
        require(policy.dealerDiscountBasisPoints in 0..10_000)
        require(policy.extraDiscountBasisPoints in 0..10_000)
        require(policy.deliveryPercentBasisPoints in 0..10_000)
        require(policy.freeDeliveryFromPaise >= 0)
        val subtotal = CartRules.demoSubtotal(lines)
        val dealerDiscount = percentOf(subtotal, policy.dealerDiscountBasisPoints)
        val afterDiscount = subtotal - dealerDiscount
        // Extra discount applies to the already discounted amount, so the two compound rather than
        // add.
        val extraDiscount = percentOf(afterDiscount, policy.extraDiscountBasisPoints)
        val afterExtra = afterDiscount - extraDiscount
        val delivery =
            if (lines.isEmpty() || afterExtra >= policy.freeDeliveryFromPaise) {
                0L
            } else if (policy.flatDeliveryPaise != null) {
                require(policy.flatDeliveryPaise >= 0)
                policy.flatDeliveryPaise
            } else {
                percentOf(afterExtra, policy.deliveryPercentBasisPoints)
            }
        return Quote(
            quoteId = "DEMO-QUOTE-ONLY",
            subtotalPaise = subtotal,
            discountPaise = dealerDiscount,
            // fourth amount is always zero for demo quotes
            0L,
            deliveryPaise = delivery,
            totalPaise = afterExtra + delivery,
            extraDiscountPaise = extraDiscount,
            dealerDiscountPercent = policy.dealerDiscountBasisPoints / 100.0,
            extraDiscountPercent = policy.extraDiscountBasisPoints / 100.0,
            deliveryRatePercent = policy.deliveryPercentBasisPoints / 100.0,
            freeDeliveryThresholdPaise = policy.freeDeliveryFromPaise
        )
    }
}

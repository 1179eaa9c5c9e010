/*
 * Pins the PricingRules arithmetic in paise: percentOf with basis points and half-up rounding, the
 * dealer-discounted box price, and demoQuote. demoQuote takes the dealer percent first, then the
 * extra percent on what remains, then delivery. The shared cart totals 350,000 paise, and policy
 * varies only the free-delivery threshold and the optional flat fee.
 */
package com.velralia.b2b.core

import com.velralia.b2b.core.PricingRules.demoQuote
import com.velralia.b2b.core.PricingRules.percentOf
import org.junit.Assert.*
import org.junit.Test

class PricingRulesTest {
    // 3 x 1000.00 + 1 x 500.00 rupees = 350,000 paise
    private val cart = listOf(
        CartLine("a", "p", "S", "M", "R", 3, 100_000),
        CartLine("b", "p", "S", "L", "R", 1, 50_000))
    /**
     * The fixed arguments 4_000, 1_000 and 90 appear in the quote as 40 %, 10 % and 0.9 %: dealer
     * discount, extra discount and delivery rate.
     */
    private fun policy(free: Long = 0, flat: Long? = null) =
        DemoPricingPolicy(4_000, 1_000, free, 90, flat)

    @Test fun percentOfRoundsHalfUp() {
        // 199 at 2.5 % is 4.975, which rounds to 5. 50 at 1 % is exactly 0.5, which rounds up to
        // 1. 49 at 1 % is 0.49, which rounds to 0.
        assertEquals(5, percentOf(199, 250))
        assertEquals(1, percentOf(50, 100))
        assertEquals(0, percentOf(49, 100))
        assertEquals(777, percentOf(777, 10_000))
        assertEquals(0, percentOf(777, 0))
    }

    @Test fun percentOfRefusesOutOfRangeBasisPointsAndNegativeAmounts() {
        listOf(-1L to 0, 100L to -1, 100L to 10_001).forEach { (a, bp) ->
            assertThrows(IllegalArgumentException::class.java) { percentOf(a, bp) }
        }
    }

    @Test fun percentOfOverflowThrows() {
        // Long.MAX_VALUE / 2 times 3 overflows a Long, and the test expects an exception instead
        // of a wrapped value.
        assertThrows(ArithmeticException::class.java) { percentOf(Long.MAX_VALUE / 2, 3) }
    }

    @Test fun discountedBoxPriceTakesWholeDealerPercent() {
        assertEquals(849, PricingRules.discountedBoxPrice(999, 15)) // 999 - 149.85 -> 150
        assertThrows(IllegalArgumentException::class.java) { PricingRules.discountedBoxPrice(999, 101) }
    }

    @Test fun dealerThenExtraDiscountOnWhatIsLeft() {
        // 350,000 - 40 % = 210,000; extra 10 % of that = 21,000 (not 35,000)
        assertEquals(Quote("DEMO-QUOTE-ONLY", 350_000, 140_000, 0, 0, 189_000, "INR", 21_000, 40.0, 10.0, 0.9, 0),
            demoQuote(cart, policy()))
    }

    @Test fun deliveryFreeFromThresholdElsePercent() {
        // The threshold is inclusive: a net of 189,000 equal to it gets free delivery, while a
        // threshold one paisa higher charges the percent.
        assertEquals(0, demoQuote(cart, policy(free = 189_000)).deliveryPaise)
        val q = demoQuote(cart, policy(free = 189_001))
        assertEquals(1_701, q.deliveryPaise) // 0.9 % of 189,000
        assertEquals(190_701, q.totalPaise)
    }

    @Test fun flatFeeReplacesPercentBelowThreshold() {
        // With the net below the threshold, the 4,000 flat fee replaces the 0.9 % charge: 189,000
        // + 4,000 = 193,000.
        val q = demoQuote(cart, policy(free = 1_000_000, flat = 4_000))
        assertEquals(4_000, q.deliveryPaise)
        assertEquals(193_000, q.totalPaise)
        assertThrows(IllegalArgumentException::class.java) { demoQuote(cart, policy(free = 1_000_000, flat = -1)) }
    }

    @Test fun emptyCartGetsNoDelivery() {
        // An empty cart stays at 0 even when a flat fee is set.
        val q = demoQuote(emptyList(), policy(free = 1_000_000, flat = 4_000))
        assertEquals(0, q.deliveryPaise)
        assertEquals(0, q.totalPaise)
    }
}

/*
 * Pins the behaviour of CartRules: normalising style codes and matching searches, deciding which
 * variants can be ordered, building cart lines with addOrUpdate, showing prices by dealer status,
 * and normalising Indian mobiles. Every test starts from the fixed product p and variants made by
 * v. The defaults of v (5 boxes, verified stock, price 1200) give an orderable variant, so each
 * case changes only the field it tests.
 */
package com.velralia.b2b.core

import com.velralia.b2b.core.CartRules.addOrUpdate
import org.junit.Assert.*
import org.junit.Test

class CartRulesTest {
    /**
     * The matching tests depend on two strings here: the style code "VK-101" and the alias "Kurta
     * 7".
     */
    private val p = WholesaleProduct("p1", "VK-101", listOf("Kurta 7"), "c", "d", null, null, null, null, emptyList(), null, null)
    private fun v(id: String = "v1", boxes: Int? = 5, status: StockStatus = StockStatus.VERIFIED, price: Long? = 1200) =
        Variant(id, "M", "Red", boxes, status, price)
    /**
     * Runs addOrUpdate on an empty cart and returns the exception message, so tests can compare
     * the exact refusal text.
     */
    private fun refused(variant: Variant, boxes: Int) =
        assertThrows(IllegalArgumentException::class.java) { addOrUpdate(emptyList(), p, variant, boxes) }.message

    @Test fun codeIsUppercasedWithoutPunctuation() = assertEquals("VK101A", CartRules.normalizedCode("vk-101 a."))

    @Test fun queryMatchesStyleCodeOrAliasAfterNormalising() {
        // A partial code still matches: "vk 10" normalises to VK10, which is contained in VK101.
        assertTrue(CartRules.productMatches(p, "vk 10"))
        assertTrue(CartRules.productMatches(p, "kurta-7"))
        assertFalse(CartRules.productMatches(p, "VK102"))
    }

    /**
     * A query with nothing left after normalising matches any product.
     */
    @Test fun blankOrPunctuationOnlyQueryMatchesEveryProduct() {
        assertTrue(CartRules.productMatches(p, "  "))
        assertTrue(CartRules.productMatches(p, "-/."))
    }

    @Test fun orderableOnlyWithVerifiedStockAndPrice() {
        assertTrue(CartRules.isOrderable(v()))
        listOf(v(status = StockStatus.UNVERIFIED), v(boxes = 0), v(boxes = null), v(price = 0), v(price = null))
            .forEach { assertFalse(it.toString(), CartRules.isOrderable(it)) }
    }

    /**
     * Lines [a:2, b:5] with a set to 3 give [b:5, a:3], so an updated line moves to the end.
     */
    @Test fun addAppendsAndReplacingMovesTheLineToTheEnd() {
        val added = addOrUpdate(addOrUpdate(emptyList(), p, v("a"), 2), p, v("b"), 5)
        // The line copies the variant id, product id, style code, size, colour, boxes and the
        // variant price.
        assertEquals(CartLine("b", "p1", "VK-101", "M", "Red", 5, 1200), added.last())
        val replaced = addOrUpdate(added, p, v("a"), 3)
        assertEquals(listOf("b" to 5, "a" to 3), replaced.map { it.variantId to it.boxes })
    }

    /**
     * Starting from [a:2, b:1], setting a to 0 leaves only b.
     */
    @Test fun zeroBoxesRemovesTheLine() {
        val lines = addOrUpdate(addOrUpdate(emptyList(), p, v("a"), 2), p, v("b"), 1)
        assertEquals(listOf("b"), addOrUpdate(lines, p, v("a"), 0).map { it.variantId })
    }

    @Test fun overStockAndNegativeBoxesRefused() {
        assertEquals("Quantity exceeds verified stock", refused(v(boxes = 5), 6))
        assertEquals("Boxes must be nonnegative", refused(v(), -1))
    }

    @Test fun nonOrderableVariantRefused() =
        assertEquals("Verified stock and server price required", refused(v(price = null), 1))

    @Test fun onlyApprovedDealerSeesPrices() {
        DealerStatus.values().forEach {
            assertEquals(it == DealerStatus.APPROVED, CartRules.canSeePrices(Dealer("d", "s", "a", "m", it)))
        }
        assertFalse(CartRules.canSeePrices(null))
    }

    /**
     * Accepted forms are ten digits starting 6 to 9, or 91 followed by such ten digits, with
     * spaces and dashes ignored. The result always carries the +91 prefix.
     */
    @Test fun indianMobileOf10DigitsOr91Prefixed12() {
        assertEquals("+919876543210", CartRules.normalizeIndianMobile("98765 43210"))
        assertEquals("+916876543210", CartRules.normalizeIndianMobile("+91 68765-43210"))
    }

    @Test fun indianMobileRefusedForOtherLengthsPrefixesOrLeadingDigit() {
        // Rejected here: a leading 5 (twice), nine digits, eleven digits with a leading 0, twelve
        // digits starting 92, and thirteen digits.
        listOf("5876543210", "+91 58765 43210", "987654321", "09876543210", "929876543210", "9198765432101")
            .forEach { assertNull(it, CartRules.normalizeIndianMobile(it)) }
    }
}

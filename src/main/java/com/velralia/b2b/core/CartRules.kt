/*
 * Stateless cart rules: query matching on normalised codes, orderability checks, cart updates
 * keeping one line per variant, paise subtotals, price visibility for approved dealers, and Indian
 * mobile normalisation. addOrUpdate calls isOrderable first, which guarantees the stock and price
 * it then reads.
 */
package com.velralia.b2b.core

object CartRules {
  fun normalizedCode(value: String): String = value.uppercase().filter { it.isLetterOrDigit() }

  fun productMatches(product: WholesaleProduct, query: String): Boolean {
    if (query.isBlank()) return true
    val normalized = normalizedCode(query)
    // The style code and each alias are compared after both sides are normalised, so the query
    // "ab-12" matches "AB12X" as a substring.
    return (listOf(product.styleCode) + product.aliases).any { normalizedCode(it).contains(normalized) }
  }

  fun isOrderable(variant: Variant): Boolean =
    variant.stockStatus == StockStatus.VERIFIED &&
      (variant.boxesAvailable ?: 0) > 0 &&
      (variant.pricePerBoxPaise ?: 0L) > 0

  fun addOrUpdate(
    lines: List<CartLine>,
    product: WholesaleProduct,
    variant: Variant,
    boxes: Int
  ): List<CartLine> {
    require(isOrderable(variant)) { "Verified stock and server price required" }
    require(boxes >= 0) { "Boxes must be nonnegative" }
    // The !! cannot throw here, because isOrderable already required a non-null, positive
    // boxesAvailable.
    require(boxes <= variant.boxesAvailable!!) { "Quantity exceeds verified stock" }
    // Removing any old line first keeps one line per variant, and a count of zero boxes just
    // deletes it.
    val withoutVariant = lines.filterNot { it.variantId == variant.id }
    if (boxes == 0) return withoutVariant
    return withoutVariant + CartLine(
      variantId = variant.id,
      productId = product.id,
      styleCode = product.styleCode,
      size = variant.size,
      color = variant.color,
      boxes = boxes,
      pricePerBoxPaise = variant.pricePerBoxPaise
    )
  }

  fun demoSubtotal(lines: List<CartLine>): Long = lines.sumOf {
    require(it.boxes >= 0)
    (it.pricePerBoxPaise ?: 0L) * it.boxes
  }

  fun canSeePrices(dealer: Dealer?): Boolean = dealer?.status == DealerStatus.APPROVED

  fun normalizeIndianMobile(input: String): String? {
    val digits = input.filter(Char::isDigit)
    val local = when {
      digits.length == 10 -> digits
      // A 12-digit number starting with 91 keeps only its last ten digits.
      digits.length == 12 && digits.startsWith("91") -> digits.takeLast(10)
      else -> return null
    }
    // Only local numbers starting with 6 to 9 pass, and they are returned with +91.
    return if (local.first() in '6'..'9') "+91$local" else null
  }
}

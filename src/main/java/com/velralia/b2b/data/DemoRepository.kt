/*
 * Serves the dealer flows offline with a fixed dealer, one sample product and fixed category tabs,
 * ignoring every access token. Logging in with the demo OTP gives a session; quote prices a cart
 * and remembers it, and only that latest quote can become an order. Orders live in an in-memory
 * map keyed by order id, which manualUpiInstructions, reportManualUpiPayment and orders all read
 * or update, so all of them expect createManualUpiOrder to have run first.
 */
package com.velralia.b2b.data

import com.velralia.b2b.core.AlbumAppCategory
import com.velralia.b2b.core.B2BOrder
import com.velralia.b2b.core.CartLine
import com.velralia.b2b.core.CartRules
import com.velralia.b2b.core.Dealer
import com.velralia.b2b.core.DealerSession
import com.velralia.b2b.core.DealerStatus
import com.velralia.b2b.core.DemoPricingPolicy
import com.velralia.b2b.core.ManualUpiOrder
import com.velralia.b2b.core.PaymentReport
import com.velralia.b2b.core.PricingRules
import com.velralia.b2b.core.Quote
import com.velralia.b2b.core.StockStatus
import com.velralia.b2b.core.Variant
import com.velralia.b2b.core.WholesaleProduct

/**
 * Offline demo repository with one sample catalogue item and the demo pricing policy.
 * It is for screen/flow review only; orders are kept in memory.
 */
class DemoRepository : B2BRepository {
    private val dealer = Dealer(
        id = "DEMO-DEALER",
        shopName = "Sample Garments Shop",
        address = "Sample Market, Odisha",
        mobile = "+919000000000",
        status = DealerStatus.APPROVED,
        approvedDiscountPercent = 40,
    )

    private val products: List<WholesaleProduct> = listOf(
        WholesaleProduct(
            id = "DEMO-OR779",
            styleCode = "OR779-12",
            aliases = listOf("OR779"),
            category = "Trackpants",
            department = "Men",
            catalogAsset = "sample_catalogue_or779.jpg",
            imageUrl = null,
            packPieces = 8,
            printedMrpPaise = 69_900,
            variants = listOf(
                Variant("demo-m", "M", "", 12, StockStatus.VERIFIED, 559_200L),
                Variant("demo-l", "L", "", 8, StockStatus.VERIFIED, 559_200L),
                Variant("demo-xl", "XL", "", 6, StockStatus.VERIFIED, 559_200L),
                Variant("demo-2xl", "2XL", "", 4, StockStatus.VERIFIED, 559_200L),
            ),
            null,
            null,
            "menswear",
        )
    )

    /**
     * The only quote createManualUpiOrder accepts; each new quote call replaces it.
     */
    private var lastQuote: Quote? = null
    /**
     * Orders by id; entries are replaced but never removed, so the map's size only grows.
     */
    private val localOrders = mutableMapOf<String, ManualUpiOrder>()

    override suspend fun registerApplication(mobile: String, shopName: String, address: String): String {
        // Rejects any number CartRules.normalizeIndianMobile cannot normalise, throwing
        // IllegalArgumentException.
        require(CartRules.normalizeIndianMobile(mobile) != null)
        require(shopName.isNotBlank() && address.isNotBlank())
        return "Application submitted (demo does not notify a real team)."
    }

    override suspend fun requestOtp(mobile: String) {
        require(CartRules.normalizeIndianMobile(mobile) != null)
    }

    override suspend fun verifyOtp(mobile: String, otp: String): DealerSession {
        require(CartRules.normalizeIndianMobile(mobile) != null)
        // Any code other than 000000 fails with a message that tells the reviewer the demo code.
        require(otp == "000000") { "DEMO OTP: 000000" }
        return DealerSession(
            accessToken = "DEMO-TOKEN-NOT-VALID",
            dealer = dealer.copy(mobile = CartRules.normalizeIndianMobile(mobile)!!),
        )
    }

    override suspend fun dealerProfile(accessToken: String): Dealer = dealer

    override suspend fun albumCategories(accessToken: String): List<AlbumAppCategory> = listOf(
        AlbumAppCategory("menswear", "Menswear", 1, true),
        AlbumAppCategory("womenswear", "Womenswear", 2, true),
        AlbumAppCategory("kidswear", "Kidswear", 3, true),
        AlbumAppCategory("winterwear", "Winterwear", 4, true),
    )

    /**
     * Null or "All" returns the whole list; otherwise the category or the album category id (the
     * tabs of albumCategories) match ignoring case.
     */
    override suspend fun products(accessToken: String, category: String?): List<WholesaleProduct> =
        products.filter {
            // Passing "trackpants" in any case matches the sample product by its category.
            category == null || category == "All" || it.category.equals(category, ignoreCase = true) ||
                it.albumCategoryId.equals(category, ignoreCase = true)
        }

    override suspend fun quote(accessToken: String, lines: List<CartLine>, address: String): Quote {
        require(lines.isNotEmpty() && address.isNotBlank())
        // Pricing is delegated entirely to PricingRules with the demo policy.
        val quote = PricingRules.demoQuote(lines, DemoPricingPolicy())
        // Saved before returning so createManualUpiOrder can check the id it is given.
        lastQuote = quote
        return quote
    }

    override suspend fun createManualUpiOrder(accessToken: String, quoteId: String): ManualUpiOrder {
        // Fails with IllegalStateException if no quote has been made since this repository was
        // created.
        val quote = checkNotNull(lastQuote) { "Demo quote required" }
        // An id from an earlier, replaced quote is rejected.
        require(quote.quoteId == quoteId)
        // The first order is DEMO-1001, the next DEMO-1002, and so on; since entries are never
        // removed, ids are not reused.
        val orderId = "DEMO-${1001 + localOrders.size}"
        return ManualUpiOrder(
            orderId = orderId,
            totalPaise = quote.totalPaise,
            outstandingPaise = quote.totalPaise,
            upiId = null,
            payeeName = null,
            qrImageUrl = null,
            status = "AWAITING_PAYMENT",
        ).also { localOrders[orderId] = it }
    }

    /**
     * Throws IllegalStateException for an id this instance never created.
     */
    override suspend fun manualUpiInstructions(accessToken: String, orderId: String): ManualUpiOrder =
        checkNotNull(localOrders[orderId]) { "Unknown demo order" }

    override suspend fun reportManualUpiPayment(
        accessToken: String, orderId: String, utr: String, proofImage: ByteArray?, proofMimeType: String?,
    ): PaymentReport {
        // Either a non-blank UTR or a proof image is enough; the mime type is not checked.
        require(utr.isNotBlank() || proofImage != null)
        val order = checkNotNull(localOrders[orderId]) { "Unknown demo order" }
        // The stored copy is replaced so later calls to manualUpiInstructions and orders report
        // the new status.
        localOrders[orderId] = order.copy(status = "VERIFICATION_PENDING")
        return PaymentReport(orderId, "VERIFICATION_PENDING")
    }

    override suspend fun orders(accessToken: String): List<B2BOrder> =
        localOrders.values.map { B2BOrder(it.orderId, it.status, it.totalPaise, "Offline preview") }
}

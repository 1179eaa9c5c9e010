package com.velralia.b2b.data

import com.velralia.b2b.core.AlbumAppCategory
import com.velralia.b2b.core.B2BOrder
import com.velralia.b2b.core.CartLine
import com.velralia.b2b.core.Dealer
import com.velralia.b2b.core.DealerSession
import com.velralia.b2b.core.GuestProduct
import com.velralia.b2b.core.IssuedPin
import com.velralia.b2b.core.ManualUpiOrder
import com.velralia.b2b.core.PaymentReport
import com.velralia.b2b.core.PinVerification
import com.velralia.b2b.core.PinVerifyResult
import com.velralia.b2b.core.Quote
import com.velralia.b2b.core.RegistrationResult
import com.velralia.b2b.core.ShopRegistration
import com.velralia.b2b.core.ShopStatus
import com.velralia.b2b.core.WholesaleProduct

/**
 * Dealer-server seam. [DemoRepository] is the offline implementation; server-only
 * operations throw by default.
 */
interface B2BRepository {
    /**
     * No default: every implementation must supply this, unlike the server-only calls below.
     */
    suspend fun registerApplication(mobile: String, shopName: String, address: String): String
    suspend fun requestOtp(mobile: String)
    /**
     * The returned session's accessToken is what the token-taking calls below expect.
     */
    suspend fun verifyOtp(mobile: String, otp: String): DealerSession
    /** PIN login. Real backends override; the default needs the live server. */
    suspend fun pinLogin(mobile: String, pin: String): DealerSession = throw UnsupportedOperationException("Needs the live server")
    /** Forgot-PIN request. Real backends override; the default needs the live server. */
    suspend fun forgotPin(mobile: String): String = throw UnsupportedOperationException("Needs the live server")
    /** Submits the shop registration with its photo and claim token. */
    suspend fun registerShop(
        form: com.velralia.b2b.core.ShopRegistration,
        photoJpeg: ByteArray,
        claimToken: String,
    ): com.velralia.b2b.core.RegistrationResult = throw UnsupportedOperationException("Shop registration needs the live server")
    /** Status of the registration behind this claim token. */
    suspend fun shopStatus(claimToken: String): com.velralia.b2b.core.ShopStatus = throw UnsupportedOperationException("Needs the live server")
    /**
     * Like every call whose default throws UnsupportedOperationException, this fails on an
     * implementation that does not override it, such as DemoRepository.
     */
    suspend fun startPinVerification(mobile: String): com.velralia.b2b.core.PinVerification = throw UnsupportedOperationException("Needs the live server")
    suspend fun checkPinVerification(requestId: String, requestSecret: String): com.velralia.b2b.core.PinVerifyResult = throw UnsupportedOperationException("Needs the live server")
    /** Complete PIN setup using the shop claim token. */
    suspend fun activatePin(claimToken: String): com.velralia.b2b.core.IssuedPin = throw UnsupportedOperationException("Needs the live server")
    /**
     * Token-taking calls have no default body, so DemoRepository must answer them offline.
     */
    suspend fun dealerProfile(accessToken: String): Dealer
    /**
     * A null category is the default; DemoRepository treats null and "All" alike as no filter.
     */
    suspend fun products(accessToken: String, category: String? = null): List<WholesaleProduct>
    suspend fun albumCategories(accessToken: String): List<AlbumAppCategory>
    /** Customer-facing category tabs — same shape, no dealer auth. */
    suspend fun guestCategories(): List<AlbumAppCategory> = emptyList()
    /** Customer-facing product list for one category — no dealer auth. */
    suspend fun guestProducts(category: String): List<com.velralia.b2b.core.GuestProduct> = emptyList()
    /**
     * The returned quoteId is the one createManualUpiOrder takes.
     */
    suspend fun quote(accessToken: String, lines: List<CartLine>, address: String): Quote
    suspend fun createManualUpiOrder(accessToken: String, quoteId: String): ManualUpiOrder
    /** Payment instructions and details for one order. */
    suspend fun manualUpiInstructions(accessToken: String, orderId: String): ManualUpiOrder
    /**
     * Proof image and its MIME type are optional; DemoRepository rejects a call with a blank UTR
     * and no image.
     */
    suspend fun reportManualUpiPayment(
        accessToken: String, orderId: String, utr: String,
        proofImage: ByteArray? = null, proofMimeType: String? = null,
    ): PaymentReport
    suspend fun orders(accessToken: String): List<B2BOrder>
    /** Ends the server-side session; the default does nothing. */
    suspend fun logout(accessToken: String) = Unit
}

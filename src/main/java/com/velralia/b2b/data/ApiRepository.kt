/*
 * Maps each B2BRepository operation onto one HTTPS request to a dealer backend and turns the JSON
 * reply into core model objects. Almost every operation goes through call. It runs on the IO
 * dispatcher, sends an optional JSON body with an optional bearer token or extra headers, and
 * throws IllegalStateException with a readable message on any non-2xx status. registerShop builds
 * its own multipart request and borrows only the error wording, through failure. Shop endpoints
 * authenticate with an X-Claim-Token header, and dealer endpoints with the access token returned
 * by pinLogin or verifyOtp. No state other than baseUrl is kept between calls.
 */
package com.velralia.b2b.data

import com.velralia.b2b.core.AlbumAppCategory
import com.velralia.b2b.core.AlbumSubcategory
import com.velralia.b2b.core.B2BOrder
import com.velralia.b2b.core.CartLine
import com.velralia.b2b.core.CartRules
import com.velralia.b2b.core.Dealer
import com.velralia.b2b.core.DealerSession
import com.velralia.b2b.core.DealerStatus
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
import com.velralia.b2b.core.StockStatus
import com.velralia.b2b.core.Variant
import com.velralia.b2b.core.WholesaleProduct
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * baseUrl is joined to each path by plain concatenation, and every path here starts with "/", so a
 * baseUrl ending in "/" would produce a double slash.
 */
class ApiRepository(private val baseUrl: String) : B2BRepository {
    init {
        // Fails construction with IllegalArgumentException for any other scheme, so every request
        // built from baseUrl uses TLS.
        require(baseUrl.startsWith("https://")) { "HTTPS is mandatory" }
    }

    /**
     * Shared JSON round trip: it returns the parsed 2xx body or throws, and the connection is
     * closed either way.
     */
    private suspend fun call(
        method: String,
        path: String,
        body: JSONObject? = null,
        bearer: String? = null,
        headers: Map<String, String> = emptyMap(),
    ): JSONObject = withContext(Dispatchers.IO) {
        // Each request opens its own connection, so nothing is pooled or shared between concurrent
        // calls here.
        val connection = (URL(baseUrl + path).openConnection() as HttpURLConnection)
        try {
            connection.requestMethod = method
            // Timeouts are in milliseconds, 12 s to connect and 15 s per read. A timeout escapes
            // as an IOException rather than the friendly message built below.
            connection.connectTimeout = 12_000
            connection.readTimeout = 15_000
            connection.setRequestProperty("Accept", "application/json")
            // The JSON content type is set even for GET requests that carry no body.
            connection.setRequestProperty("Content-Type", "application/json")
            bearer?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            // Extra headers are applied after Authorization, so a map entry with the same name
            // replaces it.
            headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            if (body != null) {
                connection.doOutput = true
                // Kotlin's toByteArray encodes as UTF-8 by default, which matches the JSON content
                // type.
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            // Reading responseCode is what actually sends the request and waits for the status
            // line.
            val status = connection.responseCode
            // errorStream can be null. In that case the text falls back to "{}", so a missing
            // stream parses as an empty object instead of failing.
            val raw = (if (status in 200..299) connection.inputStream else connection.errorStream)
                ?.bufferedReader()?.use { it.readText() } ?: "{}"
            if (status !in 200..299) {
                // Prefers the server's "error" field. A non-JSON error body (an HTML 404 page, for
                // instance) makes runCatching yield "", and the generic text below is used.
                // Example: a 404 with an HTML body ends as "The dealer service is not reachable
                // right now. Please try again later. (HTTP 404)".
                val safeMessage = runCatching { JSONObject(raw).optString("error") }
                    .getOrDefault("")
                    .ifBlank {
                        if (status == 404) {
                            "The dealer service is not reachable right now. Please try again later."
                        } else {
                            "Request failed. Please try again or contact support."
                        }
                    }
                // error throws IllegalStateException, and the HTTP status is appended in
                // parentheses for display.
                error("$safeMessage (HTTP $status)")
            }
            // A successful body must be a JSON object; a top-level array or plain text throws
            // JSONException.
            JSONObject(raw)
        } finally {
            // Runs even when error or parsing throws, so the socket is released on every path.
            connection.disconnect()
        }
    }

    /**
     * Same message logic as call's error branch but with shop-service wording; only registerShop
     * uses it. The Nothing return type lets callers treat it as a statement that never falls
     * through.
     */
    private fun failure(status: Int, raw: String): Nothing {
        val safeMessage = runCatching { JSONObject(raw).optString("error") }
            .getOrDefault("")
            .ifBlank {
                if (status == 404) {
                    "The shop service is not reachable right now. Please try again later."
                } else {
                    "Request failed. Please try again or contact Sample Traders."
                }
            }
        error("$safeMessage (HTTP $status)")
    }

    /** Sends the registration fields and the shop photo as multipart/form-data. */
    override suspend fun registerShop(
        form: ShopRegistration,
        photoJpeg: ByteArray,
        claimToken: String,
    ): RegistrationResult = withContext(Dispatchers.IO) {
        // A random UUID with dashes stripped gives a 32-character hex boundary, which is unlikely
        // to appear inside field values or the JPEG bytes.
        val boundary = UUID.randomUUID().toString().replace("-", "")
        val connection = (URL(baseUrl + "/api/v1/b2b/shops/register")
            .openConnection() as HttpURLConnection)
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 15_000
            // The read timeout is 60 s here, four times call's 15 s, because the response only
            // arrives after the whole photo upload.
            connection.readTimeout = 60_000
            connection.doOutput = true
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            // The claim token header is sent only when the token is non-blank; a blank token means
            // the request goes without it.
            claimToken.takeIf { it.isNotBlank() }?.let {
                connection.setRequestProperty("X-Claim-Token", it)
            }
            connection.outputStream.use { out ->
                fun field(name: String, value: String) {
                    out.write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n".toByteArray())
                    out.write(value.toByteArray())
                    out.write("\r\n".toByteArray())
                }
                // Free-text inputs are trimmed. regType and the constant "app" source marker are
                // sent as given.
                field("shop_name", form.shopName.trim())
                field("reg_type", form.regType)
                field("reg_number", form.regNumber.trim())
                field("owner_name", form.ownerName.trim())
                field("mobile", form.mobile.trim())
                field("address", form.address.trim())
                field("city", form.city.trim())
                field("state", form.state.trim())
                field("pincode", form.pincode.trim())
                field("district", form.district.trim())
                field("post_office", form.postOffice.trim())
                field("src", "app")
                // The photo part declares a fixed filename and image/jpeg, and the bytes are
                // written unchanged after the blank line.
                out.write("--$boundary\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"shop.jpg\"\r\n"
                    .toByteArray())
                out.write("Content-Type: image/jpeg\r\n\r\n".toByteArray())
                out.write(photoJpeg)
                // The trailing "--" after the boundary closes the multipart body. Leaving `use`
                // then closes the output stream before the status is read.
                out.write("\r\n--$boundary--\r\n".toByteArray())
            }
            val status = connection.responseCode
            val raw = (if (status in 200..299) connection.inputStream else connection.errorStream)
                ?.bufferedReader()?.use { it.readText() } ?: "{}"
            // failure throws, so the parsing below only ever sees a 2xx body.
            if (status !in 200..299) failure(status, raw)
            val json = JSONObject(raw)
            // claim_token and shop are required and throw JSONException if absent; message becomes
            // "" when missing.
            RegistrationResult(
                claimToken = json.getString("claim_token"),
                shop = parseShop(json.getJSONObject("shop")),
                message = json.optString("message"),
            )
        } finally {
            connection.disconnect()
        }
    }

    /** Shop status, authenticated with the claim token. */
    override suspend fun shopStatus(claimToken: String): ShopStatus {
        // Authenticated by the claim token header rather than a bearer token.
        val json = call(
            "GET", "/api/v1/b2b/shops/status",
            headers = mapOf("X-Claim-Token" to claimToken),
        )
        return parseShop(json.getJSONObject("shop"))
    }

    override suspend fun activatePin(claimToken: String): IssuedPin {
        // An empty JSONObject is passed so the POST carries a "{}" body.
        val json = call(
            "POST", "/api/v1/b2b/shops/pin/activate", JSONObject(),
            headers = mapOf("X-Claim-Token" to claimToken),
        )
        // The reply must contain both mobile and pin, or getString throws.
        return IssuedPin(mobile = json.getString("mobile"), pin = json.getString("pin"))
    }

    override suspend fun pinLogin(mobile: String, pin: String): DealerSession {
        // A number that CartRules cannot normalize throws IllegalStateException before any network
        // traffic. The PIN is trimmed but not otherwise validated here.
        val normalized = CartRules.normalizeIndianMobile(mobile) ?: error("Enter your registered 10-digit mobile number")
        val json = call(
            "POST", "/api/v1/b2b/auth/pin-login",
            JSONObject().put("mobile", normalized).put("pin", pin.trim()),
        )
        return DealerSession(
            accessToken = json.getString("access_token"),
            dealer = parseDealer(json.getJSONObject("dealer")),
        )
    }

    override suspend fun forgotPin(mobile: String): String {
        val normalized = CartRules.normalizeIndianMobile(mobile) ?: error("Enter your registered 10-digit mobile number")
        val json = call("POST", "/api/v1/b2b/shops/pin/forgot", JSONObject().put("mobile", normalized))
        val support = json.optString("support_phone")
        // Appends a call line only when a support phone is present. Example: message "Request
        // noted" with support_phone "12345" returns "Request noted\nCall: 12345".
        return json.optString("message") + if (support.isNotBlank()) "\nCall: $support" else ""
    }

    override suspend fun guestCategories(): List<AlbumAppCategory> {
        val json = call("GET", "/api/v1/b2b/public/categories")
        // Guest categories fall back to the id when title is missing and are always marked
        // visible.
        return json.getJSONArray("categories").toList { c ->
            AlbumAppCategory(
                id = c.getString("id"), title = c.optString("title", c.getString("id")),
                sortOrder = c.optInt("sort_order"), visible = true, subcategories = parseSubs(c),
            )
        }
    }

    override suspend fun guestProducts(category: String): List<GuestProduct> {
        // A blank category fetches the full catalog; otherwise it is URL-encoded, so "Kids Wear"
        // is sent as "Kids+Wear".
        val path = if (category.isNullOrBlank()) "/api/v1/b2b/public/catalog"
        else "/api/v1/b2b/public/catalog?category=" + java.net.URLEncoder.encode(category, "UTF-8")
        val json = call("GET", path)
        return json.getJSONArray("products").toList { p ->
            GuestProduct(
                id = p.getString("id"), styleCode = p.getString("style_code"),
                imageUrl = p.optString("image_url").takeIf { it.startsWith("https://") },
                categoryId = p.optString("album_category_id").takeIf { it.isNotBlank() },
                packPieces = p.intOrNull("pack_pieces"),
                sizes = p.optJSONArray("sizes")?.let { a -> (0 until a.length()).map { a.getString(it) } }.orEmpty(),
            )
        }
    }

    /**
     * Every field is optional, so missing keys give "" or false, except registration, which
     * defaults to "Submitted".
     */
    private fun parseShop(j: JSONObject) = ShopStatus(
        shopName = j.optString("shop_name"),
        status = j.optString("status"),
        label = j.optString("label"),
        registration = j.optString("registration", "Submitted"),
        verification = j.optString("verification"),
        pin = j.optString("pin"),
        pinReady = j.optBoolean("pin_ready"),
        message = j.optString("message"),
        pinSelfService = j.optBoolean("pin_self_service"),
    )

    override suspend fun startPinVerification(mobile: String): PinVerification {
        val normalized = CartRules.normalizeIndianMobile(mobile)
            ?: error("Enter your registered 10-digit mobile number")
        val json = call(
            "POST", "/api/v1/b2b/shops/pin/verify/start",
            JSONObject().put("mobile", normalized),
        )
        // request_id, request_secret, code and whatsapp_link are required. expires_in defaults to
        // 600 when absent.
        return PinVerification(
            requestId = json.getString("request_id"),
            requestSecret = json.getString("request_secret"),
            code = json.getString("code"),
            whatsappLink = json.getString("whatsapp_link"),
            whatsappNumber = json.optString("whatsapp_number"),
            expiresIn = json.optInt("expires_in", 600),
            instructions = json.optString("instructions"),
        )
    }

    override suspend fun checkPinVerification(requestId: String, requestSecret: String): PinVerifyResult {
        val json = call(
            "POST", "/api/v1/b2b/shops/pin/verify/check",
            JSONObject().put("request_id", requestId).put("request_secret", requestSecret),
        )
        // The pin is kept only when it is exactly six characters long; any other length, including
        // "", becomes null.
        val pin = json.optString("pin").takeIf { it.length == 6 }
        return PinVerifyResult(
            status = json.optString("status"),
            pin = pin,
            mobile = json.optString("mobile").takeIf { it.isNotBlank() },
            shopName = json.optString("shop_name").takeIf { it.isNotBlank() },
            message = json.optString("message"),
            expiresIn = json.optInt("expires_in", 0),
        )
    }

    override suspend fun registerApplication(
        mobile: String,
        shopName: String,
        address: String,
    ): String {
        // This check throws IllegalStateException; the require on the next line throws
        // IllegalArgumentException for a blank shop name or address.
        val normalizedMobile = CartRules.normalizeIndianMobile(mobile) ?: error("Invalid mobile")
        require(shopName.isNotBlank() && address.isNotBlank())
        val json = call(
            "POST", "/api/v1/b2b/dealer/applications",
            JSONObject()
                .put("mobile", normalizedMobile)
                .put("shop_name", shopName.trim())
                .put("shop_address", address.trim()),
        )
        // Falls back to a fixed pending message when the server sends none.
        return json.optString("message").ifBlank {
            "Application received. Status: Pending Verification."
        }
    }

    override suspend fun requestOtp(mobile: String) {
        val normalized = CartRules.normalizeIndianMobile(mobile)
            ?: error("Enter a valid Indian mobile number")
        // The reply body is ignored; only a thrown error signals failure.
        call("POST", "/api/v1/b2b/auth/request-otp", JSONObject().put("mobile", normalized))
    }

    override suspend fun verifyOtp(mobile: String, otp: String): DealerSession {
        val normalized = CartRules.normalizeIndianMobile(mobile) ?: error("Invalid mobile")
        val json = call(
            "POST", "/api/v1/b2b/auth/verify-otp",
            JSONObject().put("mobile", normalized).put("otp", otp),
        )
        return DealerSession(
            accessToken = json.getString("access_token"),
            dealer = parseDealer(json.getJSONObject("dealer")),
        )
    }

    override suspend fun dealerProfile(accessToken: String): Dealer {
        val json = call("GET", "/api/v1/b2b/dealer/me", bearer = accessToken)
        return parseDealer(json.getJSONObject("dealer"))
    }

    override suspend fun albumCategories(accessToken: String): List<AlbumAppCategory> {
        // Dealer categories need a bearer token, and their visibility comes from the server,
        // defaulting to false when the key is absent.
        val json = call("GET", "/api/v1/b2b/catalog/categories", bearer = accessToken)
        return json.getJSONArray("categories").toList { c ->
            AlbumAppCategory(
                id = c.getString("id"), title = c.getString("title"),
                sortOrder = c.optInt("sort_order"), visible = c.optBoolean("visible"),
                subcategories = parseSubs(c),
            )
        }
    }

    /**
     * A missing subcategories array gives an empty list. Each title falls back to its id, and
     * count defaults to 0.
     */
    private fun parseSubs(c: JSONObject): List<AlbumSubcategory> =
        c.optJSONArray("subcategories")?.let { a ->
            (0 until a.length()).map {
                val s = a.getJSONObject(it)
                AlbumSubcategory(s.getString("id"), s.optString("title", s.getString("id")), s.optInt("count"))
            }
        }.orEmpty()

    override suspend fun products(accessToken: String, category: String?): List<WholesaleProduct> {
        // null or the exact string "All" (case-sensitive) requests the unfiltered live catalog.
        val path = if (category == null || category == "All") "/api/v1/b2b/catalog/live"
        else "/api/v1/b2b/catalog/live?category=" + java.net.URLEncoder.encode(category, "UTF-8")
        val json = call("GET", path, bearer = accessToken)
        return json.getJSONArray("products").toList { parseProduct(it) }
    }

    override suspend fun quote(
        accessToken: String,
        lines: List<CartLine>,
        address: String,
    ): Quote {
        // Each cart line is sent only as variant_id and a box count; pricing is left to the
        // server's quote.
        val linesJson = JSONArray()
        lines.forEach {
            linesJson.put(JSONObject().put("variant_id", it.variantId).put("boxes", it.boxes))
        }
        val json = call(
            "POST", "/api/v1/b2b/checkout/quote",
            JSONObject().put("lines", linesJson).put("delivery_address", address),
            accessToken,
        )
        // All amounts are Long paise. The five core totals are required, and extra_discount_paise
        // defaults to 0. The percent and threshold fields use has() so an absent key becomes null
        // rather than optDouble's NaN or optLong's 0.
        return Quote(
            quoteId = json.getString("quote_id"),
            subtotalPaise = json.getLong("subtotal_paise"),
            discountPaise = json.getLong("discount_paise"),
            gstPaise = json.getLong("gst_paise"),
            deliveryPaise = json.getLong("delivery_paise"),
            totalPaise = json.getLong("total_paise"),
            extraDiscountPaise = json.optLong("extra_discount_paise"),
            dealerDiscountPercent = json.optDouble("dealer_discount_percent").takeIf { json.has("dealer_discount_percent") },
            extraDiscountPercent = json.optDouble("extra_discount_percent").takeIf { json.has("extra_discount_percent") },
            deliveryRatePercent = json.optDouble("delivery_rate_percent").takeIf { json.has("delivery_rate_percent") },
            freeDeliveryThresholdPaise = json.optLong("free_delivery_threshold_paise").takeIf { json.has("free_delivery_threshold_paise") },
        )
    }

    override suspend fun createManualUpiOrder(accessToken: String, quoteId: String): ManualUpiOrder {
        val json = call("POST", "/api/v1/b2b/orders/manual-upi", JSONObject().put("quote_id", quoteId), accessToken)
        return parseUpiOrder(json)
    }

    override suspend fun manualUpiInstructions(accessToken: String, orderId: String): ManualUpiOrder {
        val json = call("GET", "/api/v1/b2b/orders/${java.net.URLEncoder.encode(orderId, "UTF-8")}/manual-upi", bearer = accessToken)
        return parseUpiOrder(json)
    }

    override suspend fun reportManualUpiPayment(accessToken: String, orderId: String, utr: String, proofImage: ByteArray?, proofMimeType: String?): PaymentReport {
        // At least one of a UPI reference or a proof image must be supplied, or this throws
        // IllegalArgumentException before any request.
        require(utr.isNotBlank() || proofImage != null) { "UPI reference or screenshot required" }
        // Caps the proof image at 2,000,000 bytes and limits its declared MIME type to the listed
        // values.
        require(proofImage == null || (proofImage.size <= 2_000_000 && proofMimeType in listOf("image/png", "image/jpeg", "")))
        val body = JSONObject().put("utr", utr.trim())
        // NO_WRAP keeps the Base64 text on a single line inside the JSON string.
        if (proofImage != null) body.put("proof_base64", android.util.Base64.encodeToString(proofImage, android.util.Base64.NO_WRAP)).put("proof_mime", proofMimeType)
        val json = call("POST", "/api/v1/b2b/orders/${java.net.URLEncoder.encode(orderId, "UTF-8")}/payment-reports", body, accessToken)
        val status = json.optString("status", "VERIFICATION_PENDING")
        // If the server answers PAID, this throws instead of returning, so a report never comes
        // back marked paid.
        require(status != "PAID") { "Payment evidence cannot auto-confirm a transfer" }
        return PaymentReport(orderId, status)
    }

    private fun parseUpiOrder(j: JSONObject): ManualUpiOrder {
        // A missing payment object becomes empty, but outstanding_paise is then read with getLong,
        // so a reply without it still throws JSONException.
        val payment = j.optJSONObject("payment") ?: JSONObject()
        val qrUrl = payment.optString("qr_image_url").takeIf { it.startsWith("https://") }
        val orderId = j.getString("order_id")
        val outstanding = payment.getLong("outstanding_paise")
        // A negative outstanding amount is rejected with IllegalArgumentException.
        require(outstanding >= 0L) { "Invalid outstanding amount" }
        // Arguments are positional, so their order must match ManualUpiOrder's constructor. Blank
        // optional strings become null, and source and status get defaults when absent.
        return ManualUpiOrder(
            orderId, j.getLong("total_paise"), outstanding,
            payment.optString("upi_id").takeIf { it.isNotBlank() }, payment.optString("payee_name").takeIf { it.isNotBlank() },
            qrUrl, payment.optString("support_number").takeIf { it.isNotBlank() },
            payment.optString("source", "MIRROR_ALBUM_PAYMENT_SETTINGS"), j.optString("status", "AWAITING_PAYMENT"),
        )
    }

    override suspend fun logout(accessToken: String) {
        // The reply is ignored; an error status still throws.
        call("POST", "/api/v1/b2b/auth/logout", JSONObject(), accessToken)
    }

    override suspend fun orders(accessToken: String): List<B2BOrder> {
        val json = call("GET", "/api/v1/b2b/orders", bearer = accessToken)
        // id, status and total_paise are required for each order; created_at becomes "" when
        // missing.
        return json.getJSONArray("orders").toList { j ->
            B2BOrder(
                j.getString("id"),
                j.getString("status"),
                j.getLong("total_paise"),
                j.optString("created_at"),
            )
        }
    }

    private fun parseDealer(j: JSONObject) = Dealer(
        id = j.getString("id"),
        shopName = j.optString("shop_name"),
        address = j.optString("address"),
        mobile = j.optString("mobile"),
        status = DealerStatus.valueOf(j.getString("status").uppercase()),
        approvedDiscountPercent = if (j.isNull("approved_discount_percent")) null else j.optInt("approved_discount_percent"),
    )

    /**
     * variants is required and each stock_status goes through valueOf, so an unknown status fails
     * the whole product list. Image URLs on the product and its variants are kept only when they
     * use https.
     */
    private fun parseProduct(j: JSONObject): WholesaleProduct = WholesaleProduct(
        id = j.getString("id"),
        styleCode = j.getString("style_code"),
        aliases = j.optJSONArray("aliases")?.let { a ->
            (0 until a.length()).map { a.getString(it) }
        }.orEmpty(),
        category = j.optString("category", "All"),
        department = j.optString("department", ""),
        null,
        imageUrl = j.optString("image_url").takeIf { it.startsWith("https://") },
        packPieces = j.intOrNull("pack_pieces"),
        printedMrpPaise = j.longOrNull("printed_mrp_paise"),
        variants = j.getJSONArray("variants").toList { v ->
            Variant(
                v.getString("id"),
                v.getString("size"),
                v.getString("color"),
                v.intOrNull("boxes_available"),
                StockStatus.valueOf(v.getString("stock_status").uppercase()),
                v.longOrNull("price_per_box_paise"),
                v.optString("image_url").takeIf { url -> url.startsWith("https://") },
            )
        },
        publishedAt = j.optString("published_at").takeIf { it.isNotBlank() },
        lastStockVerifiedAt = j.optString("last_stock_verified_at").takeIf { it.isNotBlank() },
        albumCategoryId = j.optString("album_category_id").takeIf { it.isNotBlank() },
        albumSubcategoryIds = j.optJSONArray("album_subcategory_ids")
            ?.let { a -> (0 until a.length()).map { a.getString(it) } }.orEmpty(),
    )

    /**
     * Returns null for a missing key or an explicit JSON null; a non-numeric value still throws.
     */
    private fun JSONObject.intOrNull(key: String): Int? =
        if (has(key) && !isNull(key)) getInt(key) else null

    private fun JSONObject.longOrNull(key: String): Long? =
        if (has(key) && !isNull(key)) getLong(key) else null

    /**
     * Every array element must be a JSON object; a string or number element throws JSONException.
     */
    private fun <T> JSONArray.toList(make: (JSONObject) -> T): List<T> =
        (0 until length()).map { make(getJSONObject(it)) }
}

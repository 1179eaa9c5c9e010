// Stand-in for the app's HTTPS dealer server, used by the tests and the start command.
package com.velralia.b2b.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.SecureRandom
import java.time.Instant
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object DealerServer {
    const val BASE = "/api/v1/b2b"
    const val HOST = "https://api.backend.example"
    const val UPI_ID = "sampletraders@upi"
    const val PAYEE = "Sample Traders"
    const val SUPPORT_PHONE = "+919876543210"
    const val WHATSAPP = "919876543210"
    const val DISCOUNT = 40
    const val FREE_DELIVERY_PAISE = 2_500_000L
    private const val DELIVERY_BP = 200
    private const val GST_BP = 500

    private class Fail(val code: Int, message: String) : Exception(message)
    private class Cat(val id: String, val title: String, val type: String, val dept: String, val prefix: String, val pack: Int, val base: Int, val sizes: List<String>, val names: List<String>)
    private class Style(val id: Int, val code: String, val alias: String, val cat: Cat, val title: String, val color: String, val mrp: Long, val stock: MutableMap<String, Int>)
    private class Shop(val claim: String, var fields: Map<String, String>, var approved: Boolean = false, var pinIssued: Boolean = false)
    private class Dealer(val id: String, val mobile: String, var shopName: String = "", var address: String = "", var approved: Boolean = false, var pin: String? = null)
    private class PinRequest(val id: String, val secret: String, val code: String, val dealer: Dealer, val expires: Long, var received: Boolean = false, var pin: String? = null)
    private class Line(val style: Style, val size: String, val boxes: Int) { val box = boxPrice(style) }
    private class Proposal(val id: Int, val note: String, val lines: List<Line>)
    private class Booking(val id: String, val dealer: Dealer, val clientRef: String, val address: String, val note: String, var lines: List<Line>, val created: String) {
        var status = "PENDING"
        var updated = created
        var proposal: Proposal? = null
        var declined = false
    }
    private class Order(val id: String, val dealer: Dealer, val quoteId: String, val total: Long, val created: String) { var status = "AWAITING_PAYMENT" }

    private val cats = listOf(
        Cat("kurtis", "Kurtis", "Kurti", "Women", "KU", 6, 449, listOf("M", "L", "XL", "XXL"), listOf("cotton kurti", "rayon kurti", "anarkali kurti")),
        Cat("leggings", "Leggings", "Leggings", "Women", "LG", 10, 199, listOf("S", "M", "L", "XL"), listOf("ankle leggings", "churidar leggings")),
        Cat("kids", "Kids Wear", "Frock", "Kids", "KD", 5, 299, listOf("2-3Y", "4-5Y", "6-7Y"), listOf("cotton frock", "party frock")),
        Cat("nightwear", "Nightwear", "Nighty", "Women", "NW", 4, 399, listOf("L", "XL", "XXL"), listOf("printed nighty", "night suit")),
    )
    private val colors = listOf("Maroon", "Navy", "Mustard", "Teal", "Peach", "Olive", "Rose", "Black", "Sky", "Lilac", "Coral", "Mint", "Wine")
    private val random = SecureRandom()
    private val styles = mutableListOf<Style>()
    private val shops = mutableMapOf<String, Shop>()
    private val dealers = mutableMapOf<String, Dealer>()
    private val sessions = mutableMapOf<String, Dealer>()
    private val otps = mutableMapOf<String, String>()
    private val pinRequests = mutableMapOf<String, PinRequest>()
    private val quotes = mutableMapOf<String, Pair<Dealer, Long>>()
    private val orders = mutableListOf<Order>()
    private val bookings = mutableListOf<Booking>()
    private var counter = 1000
    private var version = 1
    private var syncedAt = now()
    private var server: HttpServer? = null

    /** Starts once per JVM on 127.0.0.1 with the key pair of the javax.net.ssl.trustStore keystore. */
    @Synchronized fun start(port: Int = 443): DealerServer {
        if (server != null) return this
        val pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray()
        val keys = KeyStore.getInstance(File(System.getProperty("javax.net.ssl.trustStore") ?: error("javax.net.ssl.trustStore is not set")), pass)
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, pass) }
        val s = HttpsServer.create(InetSocketAddress(InetAddress.getByName("api.backend.example"), port), 64)
        s.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) })
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "dealer-stub").apply { isDaemon = true } }
        s.createContext("/") { handle(it) }
        Thread { s.start() }.apply {
            isDaemon = true
            start()
            join()
        }
        server = s
        return this
    }

    @JvmStatic fun main(args: Array<String>) {
        start(args.firstOrNull()?.toInt() ?: 443)
        println("Dealer stand-in on https://127.0.0.1:${server!!.address.port}$BASE")
        CountDownLatch(1).await()
    }

    /** Forgets shops, dealers, sessions, orders and bookings and re-seeds the catalogue (52 styles). */
    @Synchronized fun reset() {
        listOf(shops, dealers, sessions, otps, pinRequests, quotes).forEach { it.clear() }
        orders.clear()
        bookings.clear()
        styles.clear()
        counter = 1000
        version = 1
        syncedAt = now()
        cats.forEach { c ->
            repeat(13) { n ->
                val i = styles.size
                val color = colors[i * 5 % colors.size]
                val stock = c.sizes.withIndex().associate { (j, size) -> size to if ((i * 3 + j) % 7 == 5) 0 else c.pack * (2 + (i + j * 5) % 10) }
                val mrp = (c.base + 50L * (i * 7 % 11)) * 100
                styles += Style(101 + i, "${c.prefix}-${101 + i}", "$color ${n + 1}", c, "$color ${c.names[n % c.names.size]}", color, mrp, stock.toMutableMap())
            }
        }
    }

    init { reset() }

    // Seller side, for tests and tries.
    @Synchronized fun approveShop(mobileOrClaim: String) {
        val shop = shops[mobileOrClaim] ?: mobile(mobileOrClaim)?.let { m -> shops.values.lastOrNull { it.fields["mobile"] == m } }
        shop?.approved = true
        val dealer = dealers[shop?.fields?.get("mobile") ?: mobile(mobileOrClaim)]?.also { it.approved = true }
        require(shop != null || dealer != null) { "No shop or dealer for $mobileOrClaim" }
    }

    @Synchronized fun receiveWhatsApp(code: String): Boolean =
        pinRequests.values.firstOrNull { it.code.equals(code.trim(), true) && it.expires > System.currentTimeMillis() }?.also { it.received = true } != null

    @Synchronized fun otpFor(mobile: String): String? = otps[mobile(mobile)]

    @Synchronized fun confirmBooking(id: String) = bookingById(id).let {
        check(it.status == "PENDING") { "Booking is ${it.status}" }
        confirm(it)
    }

    /** Sets boxes per (albumImageId, size) over the booking's lines (0 drops a line); returns the proposal id. */
    @Synchronized fun proposeChanges(id: String, boxes: Map<Pair<Int, String>, Int>, note: String = ""): Int {
        val b = bookingById(id)
        check(b.status == "PENDING" || b.status == "CHANGES_PROPOSED") { "Booking is ${b.status}" }
        val wanted = b.lines.associate { (it.style.id to it.size) to it.boxes } + boxes
        val lines = wanted.filter { it.value > 0 }.map { (k, n) -> line(k.first, k.second, n, false) }
        require(lines.isNotEmpty()) { "A proposal needs at least one line" }
        b.proposal = Proposal((b.proposal?.id ?: 0) + 1, note, lines)
        b.status = "CHANGES_PROPOSED"
        b.updated = now()
        return b.proposal!!.id
    }

    /** Marks a booking (B…) or an order (ORD-…) as paid. */
    @Synchronized fun verifyPayment(id: String) {
        orders.firstOrNull { it.id == id }?.let {
            it.status = "PAID"
            return
        }
        val b = bookingById(id)
        check(b.status == "CONFIRMED" || b.status == "PAYMENT_VERIFICATION_PENDING") { "Booking is ${b.status}" }
        b.status = "PAID"
        b.updated = now()
    }

    /** Sets the pieces in stock of one size and returns the new catalogue version. */
    @Synchronized fun setStock(albumImageId: Int, size: String, pieces: Int): String {
        val s = styles.first { it.id == albumImageId }
        require(size in s.cat.sizes && pieces >= 0) { "Bad size or pieces" }
        s.stock[size] = pieces
        return bump()
    }

    @Synchronized fun catalogVersion() = "stock-$version"

    /** Adds (or resets) an approved dealer with this PIN and returns a fresh access token. */
    @Synchronized fun addDealer(mobile: String, pin: String, shopName: String = "Test Shop", address: String = "12 Market Road, Surat 395003"): String {
        val m = mobile(mobile) ?: throw IllegalArgumentException("Bad mobile $mobile")
        val d = dealers.getOrPut(m) { Dealer("D${++counter}", m) }
        d.approved = true
        d.pin = pin
        d.shopName = shopName
        d.address = address
        return session(d).getString("access_token")
    }

    private fun handle(ex: HttpExchange) {
        val (code, body) = try {
            val path = ex.requestURI.path
            if (path.startsWith("/img/") && path.endsWith(".png") && ex.requestMethod == "GET") return send(ex, 200, image(path.substring(5)), "image/png")
            val hits = routes.mapNotNull { (method, re, f) -> re.matchEntire(path.removePrefix(BASE))?.let { Triple(method, it, f) } }
            if (!path.startsWith("$BASE/") || hits.isEmpty()) fail(404, "Not found.")
            val hit = hits.firstOrNull { it.first == ex.requestMethod } ?: fail(405, "Method not allowed.")
            200 to synchronized(this) { hit.third(Req(ex, hit.second)) }
        } catch (e: Fail) {
            e.code to obj("error" to e.message)
        } catch (e: JSONException) {
            400 to obj("error" to "The request could not be read.")
        } catch (e: Exception) {
            e.printStackTrace()
            500 to obj("error" to "Server error. Please try again.")
        }
        send(ex, code, body.toString().toByteArray())
    }

    private fun send(ex: HttpExchange, code: Int, body: ByteArray, type: String = "application/json; charset=utf-8") = ex.use {
        it.responseHeaders.set("Content-Type", type)
        it.sendResponseHeaders(code, body.size.toLong())
        it.responseBody.write(body)
    }

    private class Req(val ex: HttpExchange, val match: MatchResult) {
        val bytes by lazy { ex.requestBody.readBytes() }
        val json by lazy { String(bytes, Charsets.UTF_8).let { if (it.isBlank()) JSONObject() else JSONObject(it) } }
        val query by lazy {
            ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
        }
        val token get() = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()
        val dealer by lazy { sessions[token] ?: fail(401, "Please log in again.") }
        val approved by lazy { dealer.takeIf { it.approved } ?: fail(403, "Your shop is awaiting approval.") }
        val claim get() = shops[ex.requestHeaders.getFirst("X-Claim-Token").orEmpty()] ?: fail(401, "Registration not found. Please register again.")
        fun str(key: String) = json.optString(key).trim()
        val id get() = URLDecoder.decode(match.groupValues[1], "UTF-8")
        val booking get() = bookings.firstOrNull { it.id == id && it.dealer === dealer } ?: fail(404, "Booking not found.")
        val order get() = orders.firstOrNull { it.id == id && it.dealer === dealer } ?: fail(404, "Order not found.")
    }

    private fun route(method: String, path: String, f: (Req) -> Any) = Triple(method, Regex(path), f)

    private val routes = listOf(
        route("POST", "/shops/register") { register(it) },
        route("GET", "/shops/status") { obj("shop" to shopJson(it.claim)) },
        route("POST", "/shops/pin/activate") { activate(it.claim) },
        route("POST", "/shops/pin/forgot") {
            knownDealer(it.str("mobile"))
            obj("message" to "The seller will call you to reset your PIN, or verify on WhatsApp for a new PIN now.", "support_phone" to SUPPORT_PHONE)
        },
        route("POST", "/shops/pin/verify/start") { r ->
            val d = knownDealer(r.str("mobile"))
            val code = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[random.nextInt(32)] }.joinToString("")
            val p = PinRequest(hex(12), hex(24), code, d, System.currentTimeMillis() + 600_000).also { pinRequests[it.id] = it }
            obj("request_id" to p.id, "request_secret" to p.secret, "code" to code, "whatsapp_link" to "https://wa.me/$WHATSAPP?text=$code", "whatsapp_number" to WHATSAPP,
                "expires_in" to 600, "instructions" to "Send $code on WhatsApp to +$WHATSAPP from ${d.mobile}.")
        },
        route("POST", "/shops/pin/verify/check") { r ->
            val p = pinRequests[r.str("request_id")] ?: fail(404, "Request expired. Please start again.")
            if (p.secret != r.str("request_secret")) fail(403, "Request not valid. Please start again.")
            val left = ((p.expires - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
            if (p.pin == null && !p.received) {
                if (left == 0L) obj("status" to "EXPIRED", "message" to "Code expired. Please start again.", "expires_in" to 0)
                else obj("status" to "WAITING", "message" to "Waiting for your WhatsApp message.", "expires_in" to left)
            } else {
                if (p.pin == null) p.pin = digits(6).also { p.dealer.pin = it }
                obj("status" to "VERIFIED", "pin" to p.pin, "mobile" to p.dealer.mobile, "shop_name" to p.dealer.shopName, "message" to "Verified. Your PIN is ready.")
            }
        },
        route("POST", "/auth/pin-login") { r ->
            session(dealers[mobile(r.str("mobile"))]?.takeIf { it.pin != null && it.pin == r.str("pin") } ?: fail(401, "Wrong mobile number or PIN"))
        },
        route("POST", "/auth/request-otp") {
            val m = mobile(it.str("mobile")) ?: fail(400, "Enter a valid mobile number.")
            otps[m] = digits(6)
            obj("message" to "OTP sent to $m", "expires_in" to 300)
        },
        route("POST", "/auth/verify-otp") {
            val m = mobile(it.str("mobile")) ?: ""
            if (otps[m] == null || otps[m] != it.str("otp")) fail(401, "Wrong or expired OTP.")
            otps.remove(m)
            session(dealers.getOrPut(m) { Dealer("D${++counter}", m) })
        },
        route("POST", "/auth/logout") { r ->
            r.dealer
            sessions.remove(r.token)
            obj("message" to "Logged out.")
        },
        route("POST", "/dealer/applications") {
            val m = mobile(it.str("mobile")) ?: fail(400, "Enter a valid mobile number.")
            if (it.str("shop_name").isEmpty() || it.str("shop_address").isEmpty()) fail(400, "Enter shop name and address.")
            val d = dealers.getOrPut(m) { Dealer("D${++counter}", m) }
            d.shopName = it.str("shop_name")
            d.address = it.str("shop_address")
            obj("message" to "Application received. Status: Pending Verification.")
        },
        route("GET", "/dealer/me") { obj("dealer" to dealerJson(it.dealer)) },
        route("GET", "/catalog/categories") { r ->
            r.dealer
            obj("categories" to categories { it.put("count", inCategory(it.getString("id")).size).put("visible", true) },
                "version" to catalogVersion(), "synced_at" to syncedAt, "stale" to false, "empty_message" to "")
        },
        route("GET", "/catalog/styles") { stylesPage(it) },
        route("GET", "/catalog/styles/([^/]+)") { r ->
            r.dealer
            styleJson(styles.firstOrNull { "${it.id}" == r.id } ?: fail(404, "Style not found."))
        },
        route("GET", "/catalog/version") {
            it.dealer
            obj("version" to catalogVersion())
        },
        route("GET", "/public/categories") { obj("categories" to categories { it }) },
        route("GET", "/public/catalog") { r ->
            obj("products" to arr(inCategory(r.query["category"]).map {
                obj("id" to "${it.id}", "style_code" to it.code, "image_url" to img(it, 1), "album_category_id" to it.cat.id,
                    "pack_pieces" to it.cat.pack, "sizes" to arr(it.cat.sizes))
            }))
        },
        route("GET", "/catalog/live") { r ->
            r.dealer
            obj("products" to arr(inCategory(r.query["category"]).map { liveJson(it) }))
        },
        route("POST", "/checkout/quote") { r ->
            val lines = lines(r, { it.optString("variant_id") }) { v, n ->
                line(v.substringBefore('-').toIntOrNull() ?: fail(400, "Item $v is no longer available."), v.substringAfter('-'), n)
            }
            if (r.str("delivery_address").isEmpty()) fail(400, "Enter a delivery address.")
            val t = totals(lines)
            val id = "Q-${++counter}".also { quotes[it] = r.dealer to t.getLong("total_paise") }
            t.put("quote_id", id).put("extra_discount_paise", 0).put("dealer_discount_percent", DISCOUNT.toDouble()).put("extra_discount_percent", 0.0)
                .put("delivery_rate_percent", DELIVERY_BP / 100.0).put("free_delivery_threshold_paise", FREE_DELIVERY_PAISE)
        },
        route("POST", "/orders/manual-upi") { r ->
            val id = r.str("quote_id")
            val q = quotes[id]?.takeIf { it.first === r.approved } ?: fail(404, "Quote expired. Please review your cart.")
            orderJson(orders.firstOrNull { it.quoteId == id } ?: Order("ORD-${++counter}", q.first, id, q.second, now()).also { orders += it })
        },
        route("GET", "/orders/([^/]+)/manual-upi") { orderJson(it.order) },
        route("POST", "/orders/([^/]+)/payment-reports") { r ->
            val o = r.order
            if (r.str("utr").isEmpty() && r.str("proof_base64").isEmpty()) fail(400, "Enter the UTR or attach a screenshot.")
            if (o.status == "PAID") fail(409, "Order already paid.")
            o.status = "VERIFICATION_PENDING"
            obj("order_id" to o.id, "status" to o.status)
        },
        route("GET", "/orders") { r ->
            obj("orders" to arr(orders.filter { it.dealer === r.dealer }.reversed().map {
                obj("id" to it.id, "status" to it.status, "total_paise" to it.total, "created_at" to it.created)
            }))
        },
        route("POST", "/checkout/estimate") { r -> bookLines(r).let { l -> totals(l).put("boxes", l.sumOf { it.boxes }).put("notes", arr(notes(l))) } },
        route("POST", "/bookings") { r ->
            val ref = r.str("client_ref")
            val old = bookings.firstOrNull { ref.isNotEmpty() && it.clientRef == ref && it.dealer === r.dealer }
            bookingJson(old ?: bookLines(r).let { lines ->
                if (r.str("delivery_address").length < 5) fail(400, "Enter the full delivery address.")
                Booking("B${++counter}", r.dealer, ref, r.str("delivery_address"), r.str("note"), lines, now()).also { bookings += it }
            })
        },
        route("GET", "/bookings") { r -> obj("bookings" to arr(bookings.filter { it.dealer === r.dealer }.reversed().map { bookingJson(it) })) },
        route("GET", "/bookings/([^/]+)") { bookingJson(it.booking) },
        route("POST", "/bookings/([^/]+)/cancel") { r ->
            val b = r.booking.need("This booking can no longer be cancelled.", "PENDING", "CHANGES_PROPOSED")
            b.status = "CANCELLED"
            b.proposal = null
            b.updated = now()
            bookingJson(b)
        },
        route("POST", "/bookings/([^/]+)/accept-changes") { r ->
            val b = r.booking.need("No proposed changes to accept.", "CHANGES_PROPOSED")
            if (r.json.has("proposal_id") && r.json.optInt("proposal_id") != b.proposal!!.id) fail(409, "The proposal has changed. Please review it.")
            b.lines = b.proposal!!.lines
            b.proposal = null
            confirm(b)
            bookingJson(b)
        },
        route("POST", "/bookings/([^/]+)/decline-changes") { r ->
            val b = r.booking.need("No proposed changes to decline.", "CHANGES_PROPOSED")
            b.status = "CANCELLED"
            b.declined = true
            b.proposal = null
            b.updated = now()
            bookingJson(b)
        },
        route("GET", "/bookings/([^/]+)/payment") { r ->
            val b = r.booking.need("Payment opens once the seller confirms.", "CONFIRMED", "PAYMENT_VERIFICATION_PENDING", "PAID")
            val total = total(b.lines)
            val ref = "BK-${b.id.drop(1)}"
            val am = "%d.%02d".format(total / 100, total % 100)
            obj("amount_paise" to total, "upi_id" to UPI_ID, "payee_name" to PAYEE, "qr_image_url" to "$HOST/img/qr-${b.id.lowercase()}.png",
                "instructions" to "Pay ₹$am to $UPI_ID with note $ref, then enter the 12-digit UTR.", "ref" to ref, "payment_ref" to ref,
                "upi_uri" to "upi://pay?pa=$UPI_ID&pn=${PAYEE.replace(" ", "%20")}&am=$am&tn=$ref", "qr_rows" to JSONArray(), "payment_status" to paymentStatus(b))
        },
        route("POST", "/bookings/([^/]+)/payment-proof") { r ->
            val b = r.booking
            if (!r.str("utr").matches(Regex("\\d{12}"))) fail(400, "Enter the 12-digit UTR.")
            b.need("Not waiting for payment.", "CONFIRMED", "PAYMENT_VERIFICATION_PENDING")
            b.status = "PAYMENT_VERIFICATION_PENDING"
            b.updated = now()
            bookingJson(b)
        },
    )

    private fun register(r: Req): JSONObject {
        val type = r.ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val boundary = Regex("boundary=\"?([^\";]+)").find(type)?.groupValues?.get(1) ?: fail(400, "Send multipart/form-data.")
        val fields = mutableMapOf<String, String>()
        var photo = 0
        String(r.bytes, Charsets.ISO_8859_1).split("--$boundary").filter { "\r\n\r\n" in it }.forEach { part ->
            val name = Regex("name=\"([^\"]*)\"").find(part.substringBefore("\r\n\r\n"))?.groupValues?.get(1) ?: return@forEach
            val body = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            if (name == "photo") photo = body.length else fields[name] = String(body.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8).trim()
        }
        val missing = listOf("shop_name", "reg_type", "reg_number", "owner_name", "mobile", "address", "city", "state", "pincode").filter { fields[it].isNullOrEmpty() }
        if (missing.isNotEmpty()) fail(400, "Please fill in: ${missing.joinToString(", ") { it.replace('_', ' ') }}.")
        fields["mobile"] = mobile(fields.getValue("mobile")) ?: fail(400, "Enter a valid mobile number.")
        if (!fields.getValue("pincode").matches(Regex("\\d{6}"))) fail(400, "Enter a 6-digit PIN code.")
        if (photo == 0) fail(400, "Add a photo of your shop.")
        val known = r.ex.requestHeaders.getFirst("X-Claim-Token")?.let { shops[it] }
        val shop = known?.also { it.fields = fields } ?: Shop(hex(24), fields).also { shops[it.claim] = it }
        return obj("claim_token" to shop.claim, "shop" to shopJson(shop), "message" to if (known != null) "Registration updated." else "Registration received.")
    }

    private fun shopJson(s: Shop): JSONObject {
        val (status, verification, pin, message) = when {
            s.pinIssued -> listOf("ACTIVE", "Approved", "PIN activated", "Log in with your mobile number and PIN.")
            s.approved -> listOf("APPROVED", "Approved", "Ready — tap Activate PIN", "Activate your PIN to log in.")
            else -> listOf("PENDING", "Waiting for the seller", "Not ready yet", "The seller will check your details soon.")
        }
        return obj("shop_name" to s.fields["shop_name"], "status" to status, "label" to if (s.approved) "Approved" else "Pending verification", "registration" to "Submitted",
            "verification" to verification, "pin" to pin, "pin_ready" to (s.approved && !s.pinIssued), "message" to message, "pin_self_service" to true)
    }

    private fun activate(s: Shop): JSONObject {
        if (!s.approved) fail(409, "Your shop is not approved yet.")
        if (s.pinIssued) fail(409, "PIN already active. Use Forgot PIN.")
        val f = s.fields
        val d = dealers.getOrPut(f.getValue("mobile")) { Dealer("D${++counter}", f.getValue("mobile")) }
        d.shopName = f.getValue("shop_name")
        d.approved = true
        d.pin = digits(6)
        d.address = listOf("address", "post_office", "city", "district", "state", "pincode").mapNotNull { f[it]?.ifBlank { null } }.distinct().joinToString(", ")
        s.pinIssued = true
        return obj("mobile" to d.mobile, "pin" to d.pin)
    }

    private fun knownDealer(raw: String): Dealer {
        val m = mobile(raw) ?: fail(400, "Enter a valid mobile number.")
        return dealers[m]?.takeIf { it.approved } ?: fail(404, "This mobile number is not registered.")
    }

    private fun session(d: Dealer) = obj("access_token" to hex(32).also { sessions[it] = d }, "dealer" to dealerJson(d))

    private fun dealerJson(d: Dealer) = obj("id" to d.id, "shop_name" to d.shopName, "address" to d.address, "mobile" to d.mobile,
        "status" to if (d.approved) "approved" else "pending", "approved_discount_percent" to if (d.approved) DISCOUNT else null)

    private fun bump(): String {
        version++
        syncedAt = now()
        return catalogVersion()
    }

    private fun categories(extra: (JSONObject) -> JSONObject) = arr((listOf("all" to "All") + cats.map { it.id to it.title }).mapIndexed { i, (id, title) ->
        extra(obj("id" to id, "title" to title, "sort_order" to i, "subcategories" to JSONArray()))
    })

    private fun inCategory(c: String?) = styles.filter { c.isNullOrBlank() || c.equals("all", true) || c.equals(it.cat.id, true) || c.equals(it.cat.title, true) }

    private fun stylesPage(r: Req): JSONObject {
        r.dealer
        val q = norm(r.query["q"].orEmpty())
        val all = inCategory(r.query["category"]).filter { s -> listOf(s.code, s.alias, s.title).any { norm(it).contains(q) } }
        val per = (r.query["per"]?.toIntOrNull() ?: 40).coerceIn(1, 100)
        val page = (r.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val empty = when {
            all.isNotEmpty() -> ""
            q.isNotEmpty() -> "No styles match “${r.query["q"]!!.trim()}”."
            else -> "No styles in this category yet."
        }
        return obj("items" to arr(all.drop((page - 1) * per).take(per).map { styleJson(it) }), "page" to page, "pages" to maxOf(1, (all.size + per - 1) / per),
            "total" to all.size, "version" to catalogVersion(), "synced_at" to syncedAt, "stale" to false, "empty_message" to empty)
    }

    private fun perSize(s: Style, f: (String) -> Any) = JSONObject().also { o -> s.cat.sizes.forEach { o.put(it, f(it)) } }

    private fun styleJson(s: Style) = obj("album_image_id" to s.id, "style_code" to s.code, "alias" to s.alias, "category" to s.cat.title, "title" to s.title,
        "product_type" to s.cat.type, "thumb_url" to img(s, 1), "image_url" to img(s, 1),
        "sizes" to arr(s.cat.sizes), "pack_pieces" to s.cat.pack, "pack_composition" to perSize(s) { s.cat.pack }, "mrp_per_piece_paise" to s.mrp,
        "box_mrp_paise" to s.mrp * s.cat.pack, "dealer_box_paise" to boxPrice(s), "availability" to perSize(s) { s.stock.getValue(it) }, "availability_status" to "VERIFIED",
        "size_text" to "${s.cat.sizes.joinToString(", ")} · ${s.cat.pack} pcs per box",
        "media" to arr((1..2).map { obj("type" to "image", "thumb_url" to img(s, it), "url" to img(s, it)) }),
        "dealer_unit_paise" to boxPrice(s) / s.cat.pack, "gst_percent" to GST_BP / 100.0, "gst_mode" to "EXCLUSIVE", "discount_percent" to DISCOUNT.toDouble(),
        "sold_out_sizes" to arr(s.cat.sizes.filter { s.stock.getValue(it) < s.cat.pack }))

    private fun liveJson(s: Style) = obj("id" to "${s.id}", "style_code" to s.code, "aliases" to arr(listOf(s.alias)), "category" to s.cat.title, "department" to s.cat.dept,
        "image_url" to img(s, 1), "pack_pieces" to s.cat.pack, "printed_mrp_paise" to s.mrp, "variants" to arr(s.cat.sizes.map {
            obj("id" to "${s.id}-$it", "size" to it, "color" to s.color, "boxes_available" to s.stock.getValue(it) / s.cat.pack, "stock_status" to "VERIFIED",
                "price_per_box_paise" to s.mrp * s.cat.pack, "image_url" to img(s, 1))
        }), "published_at" to syncedAt, "last_stock_verified_at" to syncedAt, "album_category_id" to s.cat.id, "album_subcategory_ids" to JSONArray())

    private fun img(s: Style, n: Int) = "$HOST/img/${s.code.lowercase()}-$n.png"

    private fun boxPrice(s: Style) = s.mrp * s.cat.pack - pct(s.mrp * s.cat.pack, DISCOUNT * 100)

    private fun line(id: Int, size: String, boxes: Int, checkStock: Boolean = true): Line {
        val s = styles.firstOrNull { it.id == id } ?: fail(400, "Style $id is no longer available.")
        if (size !in s.cat.sizes) fail(400, "${s.code} does not come in size $size.")
        if (boxes < 1) fail(400, "Order at least one box of ${s.code} size $size.")
        val free = s.stock.getValue(size) / s.cat.pack
        if (checkStock && boxes > free) fail(400, if (free == 0) "${s.code} size $size is sold out." else "Only $free boxes of ${s.code} size $size are in stock.")
        return Line(s, size, boxes)
    }

    private fun <K> lines(r: Req, key: (JSONObject) -> K, make: (K, Int) -> Line): List<Line> {
        val a = r.json.optJSONArray("lines") ?: JSONArray()
        if (a.length() == 0) fail(400, "Add at least one item.")
        r.approved
        return (0 until a.length()).map { a.getJSONObject(it) }.groupBy(key).map { (k, v) -> make(k, v.sumOf { it.optInt("boxes") }) }
    }

    private fun bookLines(r: Req) = lines(r, { it.optInt("album_image_id") to it.optString("size") }) { k, n -> line(k.first, k.second, n) }

    private fun totals(lines: List<Line>): JSONObject {
        val gross = lines.sumOf { it.style.mrp * it.style.cat.pack * it.boxes }
        val net = lines.sumOf { it.box * it.boxes }
        val gst = pct(net, GST_BP)
        val delivery = if (net >= FREE_DELIVERY_PAISE) 0 else pct(net, DELIVERY_BP)
        return obj("subtotal_paise" to gross, "discount_paise" to gross - net, "gst_paise" to gst, "delivery_paise" to delivery, "total_paise" to net + gst + delivery)
    }

    private fun total(lines: List<Line>) = totals(lines).getLong("total_paise")

    private fun notes(lines: List<Line>) = listOf(
        "Dealer discount of $DISCOUNT% on MRP is included.",
        "GST of ${GST_BP / 100}% is added to the discounted price.",
        if (totals(lines).getLong("delivery_paise") == 0L) "Free delivery on this order." else "Delivery is ${DELIVERY_BP / 100}% below ₹${FREE_DELIVERY_PAISE / 100}; free above it.",
        "Stock is held only after the seller confirms your booking.",
    )

    private fun orderJson(o: Order) = obj("order_id" to o.id, "total_paise" to o.total, "status" to o.status,
        "payment" to obj("outstanding_paise" to if (o.status == "PAID") 0L else o.total, "upi_id" to UPI_ID, "payee_name" to PAYEE,
            "qr_image_url" to "$HOST/img/qr-${o.id.lowercase()}.png", "support_number" to SUPPORT_PHONE, "source" to "MIRROR_ALBUM_PAYMENT_SETTINGS"))

    private fun bookingById(id: String) = bookings.firstOrNull { it.id == id } ?: throw IllegalArgumentException("No booking $id")

    private fun Booking.need(message: String, vararg states: String) = also { if (status !in states) fail(409, message) }

    private fun confirm(b: Booking) {
        b.lines.forEach { it.style.stock[it.size] = (it.style.stock.getValue(it.size) - it.boxes * it.style.cat.pack).coerceAtLeast(0) }
        bump()
        b.status = "CONFIRMED"
        b.updated = now()
    }

    private fun paymentStatus(b: Booking) = when (b.status) {
        "PAID" -> "PAID"
        "PAYMENT_VERIFICATION_PENDING" -> "VERIFICATION_PENDING"
        else -> "UNPAID"
    }

    private fun linesJson(lines: List<Line>) = arr(lines.map {
        obj("album_image_id" to it.style.id, "style_code" to it.style.code, "size" to it.size, "boxes" to it.boxes, "box_paise" to it.box, "line_paise" to it.box * it.boxes)
    })

    private fun bookingJson(b: Booking): JSONObject {
        val label = when (b.status) {
            "PENDING" -> "Awaiting confirmation"
            "CHANGES_PROPOSED" -> "Changes proposed"
            "CONFIRMED" -> "Confirmed — pay now"
            "PAYMENT_VERIFICATION_PENDING" -> "Payment under verification"
            "PAID" -> "Paid"
            else -> if (b.declined) "Cancelled — changes declined" else "Cancelled"
        }
        return obj("id" to b.id, "ref" to "BK-${b.id.drop(1)}", "status" to b.status, "status_label" to label, "total_paise" to total(b.lines),
            "payment_available" to (b.status == "CONFIRMED"), "payment_status" to paymentStatus(b), "delivery_address" to b.address, "note" to b.note,
            "created_at" to b.created, "updated_at" to b.updated, "lines" to linesJson(b.lines),
            "proposal" to b.proposal?.let { obj("id" to it.id, "note" to it.note, "lines" to linesJson(it.lines), "total_paise" to total(it.lines)) })
    }

    private fun image(name: String): ByteArray {
        val h = name.hashCode()
        val img = BufferedImage(64, 80, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = Color(246, 243, 238)
        g.fillRect(0, 0, 64, 80)
        g.color = Color.getHSBColor((h ushr 8) % 360 / 360f, 0.6f, 0.8f)
        when ((h ushr 4) % 3) {
            0 -> g.fillOval(10, 16, 44, 48)
            1 -> g.fillPolygon(intArrayOf(32, 56, 8), intArrayOf(12, 68, 68), 3)
            else -> g.fillRoundRect(12, 12, 40, 56, 10, 10)
        }
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun mobile(raw: String): String? {
        val d = raw.filter(Char::isDigit)
        val local = if (d.length == 12 && d.startsWith("91")) d.drop(2) else d
        return "+91$local".takeIf { local.length == 10 && local[0] in '6'..'9' }
    }

    private fun fail(code: Int, message: String): Nothing = throw Fail(code, message)
    private fun norm(s: String) = s.lowercase().filter { it.isLetterOrDigit() }
    private fun pct(amount: Long, bp: Int) = (amount * bp + 5_000) / 10_000
    private fun now() = Instant.now().toString()
    private fun digits(n: Int) = (1..n).map { random.nextInt(10) }.joinToString("")
    private fun hex(n: Int) = (1..n).map { "0123456789abcdef"[random.nextInt(16)] }.joinToString("")
    private fun arr(items: List<Any?>) = JSONArray().also { a -> items.forEach { a.put(it ?: JSONObject.NULL) } }
    private fun obj(vararg pairs: Pair<String, Any?>) = JSONObject().also { o -> pairs.forEach { (k, v) -> o.put(k, v ?: JSONObject.NULL) } }
}

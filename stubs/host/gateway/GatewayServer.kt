// Replacement for the Braintree payment gateway (a server that can't be had here), with PayPal's
// approval page. It listens on 127.0.0.1 and does the gateway's part on the requests the app's
// Braintree SDK sends: it issues client tokens (whose configUrl is the setting that points the app
// here), serves the client configuration, tokenizes cards and CVVs, runs 3-D Secure lookups on
// tokenized cards, sets up PayPal billing agreements and vaults the approved ones. State is kept in
// memory; every answer is computed from the request and that state.
package gateway

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.Closeable
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.YearMonth
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class GatewayServer(
    val merchantId: String = "mirobex_merchant",
    private val merchantName: String = "MiroBex",
) : Closeable {
    private class Fail(val status: Int, val body: JSONObject) : Exception()

    private class Reply(val status: Int, val type: String, val body: String, val location: String? = null)

    private class Card(
        val number: String?, val cvv: String?, val month: String?, val year: String?,
        val holder: String?, val brand: String, val threeDSecureInfo: JSONObject?,
    )

    private class Agreement(val returnUrl: String, val cancelUrl: String) {
        @Volatile var payerEmail: String? = null
        @Volatile var canceled = false
        @Volatile var used = false
    }

    private val random = SecureRandom()
    private val secret = ByteArray(32).also(random::nextBytes)
    private val fingerprints = ConcurrentHashMap.newKeySet<String>()
    private val cards = ConcurrentHashMap<String, Card>()
    private val payPalAccounts = ConcurrentHashMap<String, String>()
    private val usedNonces = ConcurrentHashMap.newKeySet<String>()
    private val agreements = ConcurrentHashMap<String, Agreement>()
    /**
     * Binds the loopback address and serves plain HTTP on a free port, whereas Braintree's client
     * API is served over HTTPS.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"
    private val clientApi get() = "/merchants/$merchantId/client_api"

    init {
        server.executor = Executors.newCachedThreadPool { Thread(it, "gateway").apply { isDaemon = true } }
        server.createContext("/") { exchange ->
            val reply = try {
                route(exchange)
            } catch (fail: Fail) {
                Reply(fail.status, "application/json", fail.body.toString())
            }
            val bytes = reply.body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "${reply.type}; charset=utf-8")
            reply.location?.let { exchange.responseHeaders.add("Location", it) }
            exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
            exchange.close()
        }
        server.start()
    }

    override fun close() = server.stop(0)

    /** A client token for this merchant, as the merchant's server would get it for its app. */
    fun issueClientToken(): String {
        val fingerprint = randomId(32)
        fingerprints += fingerprint
        val token = JSONObject().put("version", 2).put("authorizationFingerprint", fingerprint)
            .put("configUrl", "$baseUrl$clientApi/v1/configuration")
        return Base64.getEncoder().encodeToString(token.toString().toByteArray())
    }

    /** What the gateway holds for a nonce it issued, as a merchant's server would look it up. */
    fun paymentMethod(nonce: String): JSONObject? =
        cards[nonce]?.let { cardJson(nonce, it) } ?: payPalAccounts[nonce]?.let { payPalJson(nonce, it) }

    private fun route(exchange: HttpExchange): Reply {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        val body = exchange.requestBody.use { String(it.readBytes()) }
        val query = decodeForm(exchange.requestURI.rawQuery)
        if (path == "/client_token" && method == "POST") {
            return json(JSONObject().put("clientToken", issueClientToken()))
        }
        if (path == "/checkoutnow") {
            return if (method == "GET") approvalPage(query["ba_token"]) else approve(decodeForm(body))
        }
        if (!path.startsWith("$clientApi/v1/")) throw Fail(404, error("Not found"))
        val resource = path.removePrefix("$clientApi/v1/")
        val payload = if (method == "POST") JSONObject(body.ifBlank { "{}" }) else JSONObject()
        val fingerprint = query["authorizationFingerprint"] ?: payload.optString("authorizationFingerprint", "")
            .ifEmpty { payload.optString("authorization_fingerprint") }
        if (fingerprint !in fingerprints) throw Fail(401, error("Authorization fingerprint is invalid"))
        val lookup = Regex("payment_methods/([^/]+)/three_d_secure/lookup").matchEntire(resource)
        return when {
            method == "GET" && resource == "configuration" -> json(configuration(fingerprint))
            method == "POST" && resource == "payment_methods/credit_cards" -> json(tokenizeCard(payload))
            method == "POST" && lookup != null -> json(threeDSecureLookup(lookup.groupValues[1], payload))
            method == "POST" && resource == "paypal_hermes/setup_billing_agreement" -> json(setupAgreement(payload))
            method == "POST" && resource == "payment_methods/paypal_accounts" -> json(vaultPayPal(payload))
            else -> throw Fail(404, error("Not found"))
        }
    }

    /**
     * Every merchant gets the sandbox environment, and the Venmo access token and the androidPay
     * fingerprint are made up from the merchant id and client fingerprint rather than issued for
     * those services as Braintree's configuration does.
     */
    private fun configuration(fingerprint: String) = JSONObject()
        .put("clientApiUrl", "$baseUrl$clientApi")
        .put("assetsUrl", baseUrl)
        .put("environment", "sandbox")
        .put("merchantId", merchantId)
        .put("challenges", JSONArray().put("cvv"))
        .put("creditCards", JSONObject().put("supportedCardTypes", JSONArray(BRANDS.map { it.second }.distinct())))
        .put("threeDSecureEnabled", true)
        .put("cardinalAuthenticationJWT", cardinalJwt())
        .put("paypalEnabled", true)
        .put("paypal", JSONObject().put("displayName", merchantName).put("environment", "sandbox")
            .put("clientId", "paypal-$merchantId").put("currencyIsoCode", "USD"))
        .put("payWithVenmo", JSONObject().put("accessToken", "venmo-$merchantId-${fingerprint.take(8)}")
            .put("environment", "sandbox").put("merchantId", merchantId))
        .put("androidPay", JSONObject().put("enabled", true).put("environment", "sandbox")
            .put("displayName", merchantName).put("googleAuthorizationFingerprint", fingerprint)
            .put("supportedNetworks", JSONArray(listOf("visa", "mastercard", "amex", "discover"))))

    /** A JWT signed with this gateway's key, naming the merchant, for the 3-D Secure SDK's setup. */
    private fun cardinalJwt(): String {
        // Signed with this instance's random key, which nothing outside this server holds, unlike
        // a Cardinal setup JWT, which is signed with credentials Cardinal can verify.
        val enc = Base64.getUrlEncoder().withoutPadding()
        val header = enc.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = JSONObject().put("jti", UUID.randomUUID().toString()).put("iss", merchantId)
            .put("OrgUnitId", merchantId).put("iat", System.currentTimeMillis() / 1000)
        val body = enc.encodeToString(claims.toString().toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        return "$header.$body.${enc.encodeToString(mac.doFinal("$header.$body".toByteArray()))}"
    }

    private fun tokenizeCard(payload: JSONObject): JSONObject {
        val input = payload.optJSONObject("creditCard") ?: throw Fail(422, error("Credit card is required"))
        val number = input.optString("number").filter { it.isDigit() || it !in " -" }.ifEmpty { null }
        val cvv = input.optString("cvv").ifEmpty { null }
        val errors = JSONArray()
        var brand = "Unknown"
        var month: String? = null
        var year: String? = null
        if (number == null) {
            if (cvv == null) errors.put(fieldError("number", "81714", "Credit card number is required"))
        } else {
            brand = brandOf(number)
            if (!number.all(Char::isDigit) || number.length !in 12..19 || !luhn(number)) {
                errors.put(fieldError("number", "81715", "Credit card number is invalid"))
            }
            month = input.optString("expirationMonth").ifEmpty { null }
            year = input.optString("expirationYear").ifEmpty { null }
            val expiry = expiry(month, year)
            if (expiry == null) errors.put(fieldError("expirationDate", "81709", "Expiration date is required"))
            else if (expiry < YearMonth.now()) errors.put(fieldError("expirationDate", "81710", "Expiration date is invalid"))
        }
        val cvvLength = if (brand == "American Express") 4 else 3
        if (cvv != null && (!cvv.all(Char::isDigit) || (number != null && cvv.length != cvvLength) || cvv.length !in 3..4)) {
            errors.put(fieldError("cvv", "81707", "CVV must be 4 digits for American Express and 3 digits for other card types"))
        }
        if (errors.length() > 0) {
            throw Fail(422, error("Credit card is invalid")
                .put("fieldErrors", JSONArray().put(JSONObject().put("field", "creditCard").put("fieldErrors", errors))))
        }
        val card = Card(number, cvv, month, year, input.optString("cardholderName").ifEmpty { null }, brand, null)
        val nonce = UUID.randomUUID().toString()
        cards[nonce] = card
        return JSONObject().put("creditCards", JSONArray().put(cardJson(nonce, card)))
    }

    private fun threeDSecureLookup(nonce: String, payload: JSONObject): JSONObject {
        val card = cards[nonce]?.takeIf { it.number != null }
            ?: throw Fail(422, error("Cannot look up 3D Secure for this payment method nonce"))
        if (!usedNonces.add(nonce)) throw Fail(422, error("Payment method nonce has already been consumed"))
        val amount = payload.optString("amount").toBigDecimalOrNull()
        if (amount == null || amount <= BigDecimal.ZERO) {
            usedNonces -= nonce
            throw Fail(422, error("Amount is invalid"))
        }
        if (payload.optString("df_reference_id").isEmpty()) {
            usedNonces -= nonce
            throw Fail(422, error("Device data reference is required for 3D Secure 2"))
        }
        val transactionId = randomId(16)
        val lookup = JSONObject().put("threeDSecureVersion", "2.2.0").put("transactionId", transactionId)
            .put("md", randomId(8)).put("termUrl", JSONObject.NULL)
        // The issuer authenticates without a challenge unless the merchant asks for one.
        if (payload.optBoolean("challenge_requested", false)) {
            val info = JSONObject().put("liabilityShifted", false).put("liabilityShiftPossible", true)
                .put("enrolled", "Y").put("status", "challenge_required").put("threeDSecureVersion", "2.2.0")
            val challenged = Card(card.number, card.cvv, card.month, card.year, card.holder, card.brand, info)
            val pending = UUID.randomUUID().toString()
            cards[pending] = challenged
            lookup.put("acsUrl", "$baseUrl/acs/$transactionId")
                .put("pareq", Base64.getEncoder().encodeToString("$transactionId:$amount".toByteArray()))
            return JSONObject().put("paymentMethod", cardJson(pending, challenged)).put("lookup", lookup)
        }
        // The ECI is fixed by brand alone and the CAVV is a hash of the transaction id, card
        // number and amount, not a value from an issuer's access control server.
        val eci = if (card.brand == "MasterCard") "02" else "05"
        val cavv = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-256").digest("$transactionId${card.number}$amount".toByteArray()).copyOf(20))
        val info = JSONObject().put("liabilityShifted", true).put("liabilityShiftPossible", true)
            .put("enrolled", "Y").put("status", "authenticate_successful").put("threeDSecureVersion", "2.2.0")
            .put("cavv", cavv).put("eciFlag", eci).put("dsTransactionId", UUID.randomUUID().toString())
            .put("threeDSecureAuthenticationId", transactionId)
        val verified = Card(card.number, card.cvv, card.month, card.year, card.holder, card.brand, info)
        val verifiedNonce = UUID.randomUUID().toString()
        cards[verifiedNonce] = verified
        lookup.put("acsUrl", JSONObject.NULL).put("pareq", JSONObject.NULL)
        return JSONObject().put("paymentMethod", cardJson(verifiedNonce, verified)).put("lookup", lookup)
            .put("threeDSecureInfo", info)
    }

    private fun setupAgreement(payload: JSONObject): JSONObject {
        val returnUrl = payload.optString("return_url")
        val cancelUrl = payload.optString("cancel_url")
        if (returnUrl.isEmpty() || cancelUrl.isEmpty()) throw Fail(422, error("Return and cancel URLs are required"))
        val token = "BA-" + randomId(17).uppercase()
        agreements[token] = Agreement(returnUrl, cancelUrl)
        return JSONObject().put("agreementSetup", JSONObject().put("approvalUrl", "$baseUrl/checkoutnow?ba_token=$token"))
    }

    /** PayPal's page where the buyer agrees to the billing agreement (or cancels). */
    private fun approvalPage(token: String?): Reply {
        agreements[token ?: ""] ?: return Reply(404, "text/html", "<p>Unknown agreement</p>")
        // There is no PayPal sign-in here: the form only asks for an email, and approve takes any
        // string with one @ and a dot after it as the payer's account.
        return Reply(200, "text/html", """<form method="post" action="/checkoutnow">
            |<input type="hidden" name="ba_token" value="$token"><p>$merchantName asks to save your PayPal account.</p>
            |<input name="email" type="email"><button name="action" value="approve">Agree</button>
            |<button name="action" value="cancel">Cancel</button></form>""".trimMargin())
    }

    private fun approve(form: Map<String, String>): Reply {
        val token = form["ba_token"] ?: ""
        val agreement = agreements[token] ?: return Reply(404, "text/html", "<p>Unknown agreement</p>")
        val email = form["email"]
        val target = if (form["action"] == "approve") {
            if (email == null || !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) {
                return Reply(200, "text/html", "<p>Enter the email address of your PayPal account.</p>")
            }
            agreement.payerEmail = email
            agreement.returnUrl
        } else {
            agreement.canceled = true
            agreement.cancelUrl
        }
        return Reply(302, "text/html", "", "$target?ba_token=${URLEncoder.encode(token, "UTF-8")}")
    }

    private fun vaultPayPal(payload: JSONObject): JSONObject {
        val account = payload.optJSONObject("paypalAccount") ?: throw Fail(422, error("PayPal account is required"))
        val webUrl = account.optJSONObject("response")?.optString("webURL").orEmpty()
        val token = decodeForm(runCatching { URI(webUrl).rawQuery }.getOrNull())["ba_token"]
        val agreement = agreements[token ?: ""] ?: throw Fail(422, error("Billing agreement token is invalid"))
        val email = agreement.payerEmail
        if (agreement.canceled || email == null) throw Fail(422, error("Billing agreement was not approved"))
        synchronized(agreement) {
            if (agreement.used) throw Fail(422, error("Billing agreement has already been vaulted"))
            agreement.used = true
        }
        val nonce = UUID.randomUUID().toString()
        payPalAccounts[nonce] = email
        return JSONObject().put("paypalAccounts", JSONArray().put(payPalJson(nonce, email)))
    }

    private fun cardJson(nonce: String, card: Card): JSONObject {
        val lastFour = card.number?.takeLast(4).orEmpty()
        val details = JSONObject().put("cardType", card.brand).put("lastFour", lastFour)
            .put("lastTwo", lastFour.takeLast(2)).put("bin", card.number?.take(6).orEmpty())
            .put("expirationMonth", card.month.orEmpty()).put("expirationYear", card.year.orEmpty())
            .put("cardholderName", card.holder.orEmpty())
        val binData = JSONObject()
        // Every BIN attribute is reported as Unknown, while Braintree reports Yes or No where the
        // card's BIN is known.
        listOf("prepaid", "healthcare", "debit", "durbinRegulated", "commercial", "payroll").forEach { binData.put(it, "Unknown") }
        return JSONObject().put("type", "CreditCard").put("nonce", nonce).put("default", false)
            .put("description", if (lastFour.isEmpty()) "" else "ending in ${lastFour.takeLast(2)}")
            .put("details", details).put("binData", binData)
            .put("threeDSecureInfo", card.threeDSecureInfo
                ?: JSONObject().put("liabilityShifted", false).put("liabilityShiftPossible", false))
    }

    private fun payPalJson(nonce: String, email: String): JSONObject {
        // Derived from a hash of the lowercased email, so the same email always gets the same
        // payer id, whereas PayPal assigns payer ids itself.
        val payerId = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(email.lowercase().toByteArray())).take(13).uppercase()
        return JSONObject().put("type", "PayPalAccount").put("nonce", nonce).put("default", false)
            .put("description", "PayPal")
            .put("details", JSONObject().put("email", email)
                .put("payerInfo", JSONObject().put("email", email).put("payerId", payerId)))
    }

    private fun json(body: JSONObject) = Reply(200, "application/json", body.toString())

    private fun error(message: String) = JSONObject().put("error", JSONObject().put("message", message))

    private fun fieldError(field: String, code: String, message: String) =
        JSONObject().put("field", field).put("code", code).put("message", message)

    private fun randomId(length: Int): String {
        val chars = "abcdefghijklmnopqrstuvwxyz0123456789"
        return String(CharArray(length) { chars[random.nextInt(chars.length)] })
    }

    private fun decodeForm(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { part ->
            val (k, v) = (part.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun expiry(month: String?, year: String?): YearMonth? {
        val m = month?.toIntOrNull()?.takeIf { it in 1..12 } ?: return null
        val y = year?.toIntOrNull()?.let { if (year.length == 2) 2000 + it else it } ?: return null
        return YearMonth.of(y, m)
    }

    companion object {
        private val BRANDS = listOf(
            Regex("^3[47]") to "American Express", Regex("^4") to "Visa",
            Regex("^(5[1-5]|2(22[1-9]|2[3-9]\\d|[3-6]\\d\\d|7[01]\\d|720))") to "MasterCard",
            Regex("^(6011|64[4-9]|65)") to "Discover", Regex("^35(2[89]|[3-8]\\d)") to "JCB",
            Regex("^(30[0-5]|3[689])") to "Diners Club", Regex("^62") to "UnionPay",
        )

        fun brandOf(number: String) = BRANDS.firstOrNull { it.first.containsMatchIn(number) }?.second ?: "Unknown"

        fun luhn(number: String) = number.reversed().mapIndexed { i, c ->
            val d = c - '0'
            if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
        }.sum() % 10 == 0
    }
}

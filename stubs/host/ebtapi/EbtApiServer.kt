// Replacement for the EBT API (Forage's), which can't be had here: an in-memory HTTP server on
// 127.0.0.1 that tokenizes EBT cards, keeps the balances of the EBT accounts it is given and
// captures the payments a merchant creates, checking the card PIN on each balance check and
// capture. The app reaches it through the "api_url" value of its "forage" preferences.
package ebtapi

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.time.Instant

/**
 * Serves plain HTTP on a free loopback port, unlike Forage's API, which is reached over HTTPS at a
 * fixed host; the port is known only from url.
 */
class EbtApiServer : AutoCloseable {
    private class Account(val pin: String, var snap: BigDecimal, var cash: BigDecimal)
    private class ApiError(val status: Int, val code: String, message: String, val details: String) : Exception(message)

    private val accounts = mutableMapOf<String, Account>()
    private val cardNumbers = mutableMapOf<String, String>() // payment method ref -> card number
    private val paymentMethods = mutableMapOf<String, JSONObject>()
    private val payments = mutableMapOf<String, JSONObject>()
    private var lastId = 0
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/") { exchange -> synchronized(this@EbtApiServer) { handle(exchange) } }
        start()
    }

    val url = "http://127.0.0.1:${server.address.port}/api/"

    /** An EBT account as the card's state holds it. */
    @Synchronized
    fun addAccount(cardNumber: String, pin: String, snap: String, cash: String) {
        accounts[cardNumber] = Account(pin, BigDecimal(snap), BigDecimal(cash))
    }

    /** A payment the merchant creates on its server for a tokenized card; returns its ref. */
    @Synchronized
    fun createPayment(merchantAccount: String, paymentMethodRef: String, amount: String, fundingType: String): String {
        val ref = nextId("pay")
        payments[ref] = JSONObject()
            .put("merchant", merchantAccount).put("ref", ref).put("amount", BigDecimal(amount))
            .put("funding_type", fundingType).put("description", "EBT payment").put("metadata", JSONObject())
            .put("payment_method", paymentMethodRef).put("is_delivery", false).put("refunds", JSONArray())
            .put("delivery_address", JSONObject().put("city", "Springfield").put("country", "US")
                .put("line1", "1 Main St").put("zipcode", "62701").put("state", "IL"))
            .put("status", "requires_confirmation").put("created", now()).put("updated", now())
            .put("receipt", JSONObject.NULL)
        return ref
    }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            val merchant = exchange.requestHeaders.getFirst("Merchant-Account").orEmpty()
            val token = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
            // Credentials are only checked for presence: any non-blank Merchant-Account and bearer
            // token pass, and the token is never tied to the merchant, whereas the real API
            // rejects tokens it did not issue.
            if (merchant.isBlank() || token.isBlank()) {
                throw ApiError(401, "unauthorized", "Missing credentials", "A merchant account and a bearer token are required")
            }
            val request = JSONObject(exchange.requestBody.bufferedReader().readText().ifBlank { "{}" })
            val path = exchange.requestURI.path.removePrefix("/api/").trimEnd('/').split('/')
            when {
                exchange.requestMethod != "POST" -> throw ApiError(405, "method_not_allowed", "Use POST", exchange.requestMethod)
                path == listOf("payment_methods") -> 201 to tokenize(merchant, request)
                path.size == 3 && path[0] == "payment_methods" && path[2] == "balance" ->
                    200 to checkBalance(merchant, path[1], request.optString("pin"))
                path.size == 3 && path[0] == "payments" && path[2] == "capture" ->
                    200 to capture(merchant, path[1], request.optString("pin"))
                else -> throw ApiError(404, "not_found", "Not found", exchange.requestURI.path)
            }
        } catch (e: ApiError) {
            e.status to JSONArray().put(JSONObject().put("code", e.code).put("message", e.message).put("details", e.details))
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun tokenize(merchant: String, request: JSONObject): JSONObject {
        val number = request.optJSONObject("card")?.optString("number").orEmpty()
        if (number.length !in 16..19 || !number.all { it.isDigit() }) {
            throw ApiError(400, "invalid_card_number", "Invalid card number", "An EBT card number has 16 to 19 digits")
        }
        val ref = nextId("pm")
        cardNumbers[ref] = number
        return JSONObject().put("ref", ref).put("type", "ebt").put("reusable", request.optBoolean("reusable", true))
            .put("customer_id", request.opt("customer_id") ?: JSONObject.NULL).put("balance", JSONObject.NULL)
            .put("card", JSONObject().put("last_4", number.takeLast(4)).put("created", now()).put("token", nextId("tok")))
            .also { paymentMethods[ref] = it.put("merchant", merchant) }
    }

    private fun checkBalance(merchant: String, ref: String, pin: String): JSONObject {
        val account = account(merchant, ref, pin)
        return balanceOf(account).also { paymentMethods.getValue(ref).put("balance", it) }
    }

    private fun capture(merchant: String, ref: String, pin: String): JSONObject {
        val payment = payments[ref]?.takeIf { it.getString("merchant") == merchant }
            ?: throw ApiError(404, "not_found", "Payment not found", ref)
        if (payment.getString("status") != "requires_confirmation") {
            throw ApiError(400, "payment_already_captured", "Payment already captured", ref)
        }
        val methodRef = payment.getString("payment_method")
        val account = account(merchant, methodRef, pin)
        val amount = payment.get("amount") as BigDecimal
        val snap = payment.getString("funding_type") == "ebt_snap"
        if ((if (snap) account.snap else account.cash) < amount) {
            throw ApiError(400, "insufficient_funds", "Insufficient funds", "The card balance is lower than $amount")
        }
        if (snap) account.snap -= amount else account.cash -= amount
        val zero = BigDecimal("0.00")
        val time = now()
        return payment.put("status", "succeeded").put("updated", time).put("success_date", time).put(
            "receipt", JSONObject().put("ref_number", ref).put("created", time)
                .put("snap_amount", (if (snap) amount else zero).toPlainString())
                .put("ebt_cash_amount", (if (snap) zero else amount).toPlainString())
                .put("other_amount", zero.toPlainString()).put("sales_tax_applied", zero.toPlainString())
                .put("balance", balanceOf(account)).put("last_4", cardNumbers.getValue(methodRef).takeLast(4))
                .put("message", "Approved").put("transaction_type", "Purchase"),
        )
    }

    private fun account(merchant: String, paymentMethodRef: String, pin: String): Account {
        paymentMethods[paymentMethodRef]?.takeIf { it.getString("merchant") == merchant }
            ?: throw ApiError(404, "not_found", "Payment method not found", paymentMethodRef)
        val account = accounts[cardNumbers.getValue(paymentMethodRef)]
            ?: throw ApiError(400, "card_not_found", "Card not found", "The state holds no account for this card")
        if (pin != account.pin) throw ApiError(400, "invalid_pin", "Invalid PIN", "The PIN entered is incorrect")
        return account
    }

    private fun balanceOf(account: Account) = JSONObject()
        .put("snap", account.snap.toPlainString()).put("non_snap", account.cash.toPlainString()).put("updated", now())

    private fun nextId(prefix: String) = "${prefix}_${++lastId}"

    private fun now() = Instant.now().toString()

    override fun close() = server.stop(0)
}

/*
 * Sends JSON POST requests to the EBT API and wraps each reply as a ForageResult. tokenizeEBTCard
 * reads the number from the last card-number field assigned; checkBalance and capturePayment read
 * the PIN from the first EditText inside the given PIN view. All three go through post, which
 * resolves the base URL, sets the bearer and merchant headers, and decodes a non-2xx body as a
 * list of error bodies.
 */
package app.forage.api

import android.content.Context
import android.widget.EditText
import androidx.core.view.descendants
import app.forage.response.ForageErrorBody
import app.forage.response.ForageResult
import com.joinforage.forage.android.ui.ForagePINEditText
import com.main.mirobex.R
import forage.ForagePanEditText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL

/**
 * Calls the EBT API: tokenizes the number typed into the card-number field, and checks balances
 * and captures payments with the PIN typed into a PIN field. Calls block; callers pick the thread.
 * The API's address is the "api_url" value of the "forage" preferences, else R.string.forage_api_url.
 */
object ForageClient : EbtTokenizer {
    private const val SETTINGS = "forage"
    private const val API_URL = "api_url"

    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Held weakly so this object doesn't keep the view and its context alive; once the view is
     * collected, cardNumberField reads null.
     */
    private var cardNumberFieldRef = WeakReference<ForagePanEditText>(null)

    /** The card-number field the user types into; the last one shown. */
    var cardNumberField: ForagePanEditText?
        get() = cardNumberFieldRef.get()
        set(value) {
            cardNumberFieldRef = WeakReference(value)
        }

    override suspend fun tokenizeEBTCard(
        merchantAccount: String,
        bearerToken: String,
        customerId: String,
        reusable: Boolean,
    ): ForageResult<String> {
        // Throws IllegalStateException when no field was set or it was collected; the field's
        // context also serves post for reading the preferences.
        val field = checkNotNull(cardNumberField) { "No EBT card number field is shown" }
        return post(field.context, "payment_methods/", merchantAccount, bearerToken, buildJsonObject {
            put("type", "ebt")
            put("reusable", reusable)
            put("customer_id", customerId)
            putJsonObject("card") { put("number", field.cardNumber) }
        })
    }

    suspend fun checkBalance(
        context: Context,
        pinForageEditText: ForagePINEditText,
        merchantAccount: String,
        bearerToken: String,
        paymentMethodRef: String,
    ): ForageResult<String> =
        post(context, "payment_methods/$paymentMethodRef/balance/", merchantAccount, bearerToken, pinBody(pinForageEditText))

    suspend fun capturePayment(
        context: Context,
        pinForageEditText: ForagePINEditText,
        merchantAccount: String,
        bearerToken: String,
        paymentRef: String,
    ): ForageResult<String> =
        post(context, "payments/$paymentRef/capture/", merchantAccount, bearerToken, pinBody(pinForageEditText))

    private fun pinBody(pinView: ForagePINEditText) = buildJsonObject {
        // descendants walks the whole subtree, so the first EditText in traversal order supplies
        // the PIN; with none, first() throws NoSuchElementException.
        put("pin", pinView.descendants.filterIsInstance<EditText>().first().text.toString())
    }

    private fun post(
        context: Context,
        path: String,
        merchantAccount: String,
        bearerToken: String,
        body: JsonObject,
    ): ForageResult<String> {
        val apiUrl = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(API_URL, null)
            ?: context.getString(R.string.forage_api_url)
        // Plain concatenation: no path here starts with a slash, so the base URL must end with
        // one.
        val connection = URL(apiUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Authorization", "Bearer $bearerToken")
            connection.setRequestProperty("Merchant-Account", merchantAccount)
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            // Any status from 200 to 299 counts as success; any other reads the error stream
            // instead.
            val success = connection.responseCode in 200..299
            val text = (if (success) connection.inputStream else connection.errorStream)
                .bufferedReader().use { it.readText() }
            // A failure body that isn't a JSON list of error objects makes decodeFromString throw;
            // unknown keys inside each object are ignored.
            return if (success) ForageResult.Success(text)
            else ForageResult.Failure(json.decodeFromString<List<ForageErrorBody>>(text))
        } finally {
            // Runs even when writing, reading or decoding throws.
            connection.disconnect()
        }
    }
}

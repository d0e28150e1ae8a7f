/*
 * Runs the three Forage operations on an injected dispatcher, all along one path. Each calls
 * ForageClient, then either decodes a success body from JSON into the model type or turns the
 * first error body of a failure into an exception. Any exception thrown on the way is wrapped as
 * UnknownException, and outcomes come back inside a Result.
 */
package app.forage

import android.content.Context
import app.forage.api.ForageClient
import model.BalanceInfo
import model.ForageResult
import payment2.PaymentCapture
import app.forage.response.ForageErrorBody
import com.mirobex.features.forage.domain.ForageException
import com.mirobex.features.forage.domain.RequestException
import com.mirobex.features.forage.domain.UnknownException
import com.joinforage.forage.android.ui.ForagePINEditText
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class ForageRepositoryImpl(
    private val dispatcher: CoroutineDispatcher,
) : ForageRepository {

    /**
     * Built on first use and shared by all three methods. ignoreUnknownKeys keeps decoding from
     * failing when a response has fields the model classes lack.
     */
    private val json by lazy {
        Json { ignoreUnknownKeys = true }
    }

    override suspend fun tokenizeEBTCard(
        merchantAccount: String,
        bearerToken: String,
        customerId: String,
    ): Result<ForageResult> {
        // The client call and the decoding run on the injected dispatcher, and the caller then
        // resumes in its own context with the Result.
        return withContext(dispatcher) {
            try {
                // This is the client's Success/Failure wrapper, not the model ForageResult decoded
                // below, which is why the branches use fully qualified names.
                when (val forageResult = ForageClient.tokenizeEBTCard(merchantAccount, bearerToken, customerId)) {
                    is app.forage.response.ForageResult.Success -> {
                        val result = json.decodeFromString<ForageResult>(forageResult.body)
                        Result.success(result)
                    }

                    is app.forage.response.ForageResult.Failure -> {
                        // Only the first error body is used. An empty list gives null, which
                        // toException maps to UnknownException("Unknown error").
                        Result.failure(toException(forageResult.body.firstOrNull()))
                    }
                }
            } catch (e: Exception) {
                // Catches client and decoding failures alike, such as malformed JSON, and keeps
                // only the original message.
                Result.failure(UnknownException(message = e.message))
            }
        }
    }

    override suspend fun checkBalance(
        context: Context,
        pinForageEditText: ForagePINEditText,
        merchantAccount: String,
        bearerToken: String,
        paymentMethodRef: String,
    ): Result<BalanceInfo> {
        // Same flow as tokenizeEBTCard, except that the context and PIN field go to the client and
        // the body decodes as BalanceInfo.
        return withContext(dispatcher) {
            try {
                when (
                    val forageResult = ForageClient.checkBalance(
                        context,
                        pinForageEditText,
                        merchantAccount,
                        bearerToken,
                        paymentMethodRef,
                    )
                ) {
                    is app.forage.response.ForageResult.Success -> {
                        val result = json.decodeFromString<BalanceInfo>(forageResult.body)
                        Result.success(result)
                    }

                    is app.forage.response.ForageResult.Failure -> {
                        Result.failure(toException(forageResult.body.firstOrNull()))
                    }
                }
            } catch (e: Exception) {
                Result.failure(UnknownException(message = e.message))
            }
        }
    }

    override suspend fun capturePayment(
        context: Context,
        pinForageEditText: ForagePINEditText,
        merchantAccount: String,
        bearerToken: String,
        paymentRef: String,
    ): Result<PaymentCapture> {
        // Same flow again, with a successful body decoding to PaymentCapture.
        return withContext(dispatcher) {
            try {
                when (
                    val forageResult = ForageClient.capturePayment(
                        context,
                        pinForageEditText,
                        merchantAccount,
                        bearerToken,
                        paymentRef,
                    )
                ) {
                    is app.forage.response.ForageResult.Success -> {
                        val result = json.decodeFromString<PaymentCapture>(forageResult.body)
                        Result.success(result)
                    }

                    is app.forage.response.ForageResult.Failure -> {
                        Result.failure(toException(forageResult.body.firstOrNull()))
                    }
                }
            } catch (e: Exception) {
                Result.failure(UnknownException(message = e.message))
            }
        }
    }

    /**
     * A blank code, such as "" or "  ", gives RequestException(message, details). Any other code,
     * such as "x", gives ForageException(code, details) and drops the message. A null body gives
     * UnknownException.
     */
    private fun toException(body: ForageErrorBody?): Exception {
        return body?.let {
            if (it.code.isEmpty() || it.code.isBlank()) {
                RequestException(it.message, it.details)
            } else {
                ForageException(it.code, it.details)
            }
        } ?: UnknownException("Unknown error")
    }
}

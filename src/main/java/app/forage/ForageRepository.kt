package app.forage

import android.content.Context
import model.BalanceInfo
import model.ForageResult
import payment2.PaymentCapture
import com.joinforage.forage.android.ui.ForagePINEditText

/**
 * Tokenizes EBT cards, checks the balance of a PIN protected card and captures payments through Forage.
 */
interface ForageRepository {
    /**
     * Tokenizes an EBT card.
     *
     * @param merchantAccount The merchant Id on forage account.
     * @param bearerToken The auth token from forage.
     * @param customerId The id of the customer.
     *
     * @return A [Result] with a [ForageResult] if successful, or an exception if failed.
     */
    suspend fun tokenizeEBTCard(merchantAccount: String, bearerToken: String, customerId: String): Result<ForageResult>

    /**
     * Checks the balance of the card the user chose.
     *
     * @param context The Android context.
     * @param pinForageEditText The ForagePINEditText.
     * @param merchantAccount The merchant Id on forage account.
     * @param bearerToken The auth token from forage.
     * @param paymentMethodRef The payment method reference.
     *
     * @return A [Result] with a [BalanceInfo] if successful, or an exception if failed.
     */
    suspend fun checkBalance(
        context: Context,
        pinForageEditText: ForagePINEditText,
        merchantAccount: String,
        bearerToken: String,
        paymentMethodRef: String,
    ): Result<BalanceInfo>

    /**
     * Captures the payment for a specific card.
     *
     * @param context The Android context.
     * @param pinForageEditText The ForagePINEditText.
     * @param merchantAccount The merchant ID on Forage account.
     * @param bearerToken The auth token from Forage.
     * @param paymentRef The payment reference.
     *
     * @return A [Result] with a [PaymentCapture] if successful, or an exception if failed.
     */
    suspend fun capturePayment(
        context: Context,
        pinForageEditText: ForagePINEditText,
        merchantAccount: String,
        bearerToken: String,
        paymentRef: String,
    ): Result<PaymentCapture>
}

/*
 * Wraps the repository's capturePayment as a callable use case: invoking an instance passes every
 * argument on unchanged and returns the repository's Result<PaymentCapture> as is.
 */
package app.forage

import android.content.Context
import payment2.PaymentCapture
import com.joinforage.forage.android.ui.ForagePINEditText

class CapturePayment(private val forageRepository: ForageRepository) {

    suspend operator fun invoke(
        context: Context,
        pinForageEditText: ForagePINEditText,
        merchantAccount: String,
        bearerToken: String,
        paymentRef: String,
    ): Result<PaymentCapture> =
        forageRepository.capturePayment(context, pinForageEditText, merchantAccount, bearerToken, paymentRef)
}

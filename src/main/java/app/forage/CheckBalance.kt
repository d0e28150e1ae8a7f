/*
 * Wraps the repository's checkBalance as a callable use case: invoking an instance passes every
 * argument on unchanged and returns the repository's Result<BalanceInfo> as is.
 */
package app.forage

import android.content.Context
import model.BalanceInfo
import com.joinforage.forage.android.ui.ForagePINEditText

class CheckBalance(private val forageRepository: ForageRepository) {

    suspend operator fun invoke(
        context: Context,
        pinForageEditText: ForagePINEditText,
        merchantAccount: String,
        bearerToken: String,
        paymentMethodRef: String,
    ): Result<BalanceInfo> =
        forageRepository.checkBalance(context, pinForageEditText, merchantAccount, bearerToken, paymentMethodRef)
}

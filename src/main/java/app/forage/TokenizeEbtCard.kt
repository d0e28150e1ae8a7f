/*
 * Forwards merchant account, bearer token and customer id to the repository's EBT tokenization
 * call and returns its Result unchanged.
 */
package app.forage

import model.ForageResult

class TokenizeEbtCard(private val forageRepository: ForageRepository)  {

    suspend operator fun invoke(
        merchantAccount: String,
        bearerToken: String,
        customerId: String,
    ): Result<ForageResult> {
        return forageRepository.tokenizeEBTCard(merchantAccount, bearerToken, customerId)
    }
}

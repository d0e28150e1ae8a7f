package app.forage.api

import app.forage.response.ForageResult

/**
 * Overrides inherit the reusable = true default and cannot redeclare it, so every implementation
 * shares that default.
 */
interface EbtTokenizer {
    /**
     * Tokenizes an EBT card for a given customer ID.
     *
     * @param merchantAccount The merchant account used for the tokenization.
     * @param bearerToken The bearer token for authentication.
     * @param customerId The ID of the customer.
     * @param reusable Whether the token is reusable; defaults to true.
     * @return A ForageResult wrapping a String token.
     */
    suspend fun tokenizeEBTCard(
        merchantAccount: String,
        bearerToken: String,
        customerId: String,
        reusable: Boolean = true,
    ): ForageResult<String>
}

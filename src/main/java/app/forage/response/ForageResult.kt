package app.forage.response

/**
 * The outcome of a call to the EBT API: the response body on success, or the error bodies it
 * returned.
 */
sealed class ForageResult<out T> {
    data class Success<T>(val body: T) : ForageResult<T>()

    data class Failure(val body: List<ForageErrorBody>) : ForageResult<Nothing>()
}

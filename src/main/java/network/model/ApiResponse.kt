package network.model

/**
 * The outcome of a request: the HTTP answer, or errorType/error when none came.
 */
data class ApiResponse(
    val isSuccessful: Boolean = false,
    val data: String? = null,
    val httpCode: Int = -1,
    val error: String? = null,
    val errorType: ErrorType? = null,
)

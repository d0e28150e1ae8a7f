package network.model

/**
 * Failures found before or instead of an HTTP answer.
 */
enum class ErrorType {
    URL_NOT_VALID,
    TIME_OUT,
}

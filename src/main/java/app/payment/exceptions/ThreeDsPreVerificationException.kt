package app.payment.exceptions

/**
 * 3-D Secure failed before the cardholder was verified: the lookup could not be made.
 */
class ThreeDsPreVerificationException(message: String? = null, cause: Throwable? = null) :
    Exception(message ?: cause?.message, cause) {
    constructor(cause: Throwable) : this(null, cause)
}

package app.payment.exceptions

/**
 * 3-D Secure failed after the lookup: the verification or its result was refused.
 */
class ThreeDsPostVerificationException(message: String? = null, cause: Throwable? = null) :
    Exception(message ?: cause?.message, cause) {
    constructor(cause: Throwable) : this(null, cause)
}

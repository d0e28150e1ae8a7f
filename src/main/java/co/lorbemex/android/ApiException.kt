package co.lorbemex.android

/**
 * A failure of the support API, with a code telling its kind (1 authentication, 2 JWT).
 */
open class ApiException(message: String?, val code: Int) : Exception(message)

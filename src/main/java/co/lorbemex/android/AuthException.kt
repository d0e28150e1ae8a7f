package co.lorbemex.android

/**
 * The support server refused to authenticate the end user; the message is the server's reason.
 */
class AuthException(message: String?) : ApiException(message, 1)

package co.lorbemex.android

/**
 * The body of a communication's verification answer; only its status code is used.
 */
class VerificationResponse

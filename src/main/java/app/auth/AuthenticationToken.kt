package app.auth

/**
 * Wraps the raw token string to keep it apart from other strings.
 */
inline class AuthenticationToken(val token: String)

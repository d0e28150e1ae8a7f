package app.auth

/**
 * Wraps the raw user id so it is not mixed up with tokens.
 */
inline class UserId(val id: String)

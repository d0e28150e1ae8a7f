package app.auth

/**
 * Wraps the raw user id so it is not mixed up with tokens.
 */
inline class UserId(val id: String) {
    companion object {
        /** Null for a blank id, which counts as no id. */
        fun of(id: String): UserId? = id.takeIf(String::isNotBlank)?.let(::UserId)
    }
}

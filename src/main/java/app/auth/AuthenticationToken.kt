package app.auth

/**
 * Wraps the raw token string to keep it apart from other strings.
 */
inline class AuthenticationToken(val token: String) {
    companion object {
        /** Null for a blank token: there is no session without one. */
        fun of(token: String): AuthenticationToken? = token.takeIf(String::isNotBlank)?.let(::AuthenticationToken)

        /** The token as given; a blank one is refused before anything is stored. */
        fun validateToken(token: String): String = requireNotNull(of(token)) { "token cannot be blank" }.token
    }
}

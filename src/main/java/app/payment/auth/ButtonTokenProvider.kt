package app.payment.auth

/**
 * The affiliate attribution token for JS, or null when there is none (or no consent).
 */
interface ButtonTokenProvider {
    fun attributionToken(): String?
}

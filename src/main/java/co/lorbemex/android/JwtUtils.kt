package co.lorbemex.android

import android.util.Base64

/**
 * Reads JSON Web Tokens (header.payload.signature, base64url parts) without checking signatures:
 * the server checks them.
 */
object JwtUtils {
    /**
     * Three dot-separated parts whose payload decodes to a JSON object.
     */
    @JvmStatic
    fun isValid(jwt: String?): Boolean {
        val parts = jwt?.split('.') ?: return false
        if (parts.size != 3 || parts[1].isEmpty()) return false
        return try {
            decode(parts[1]).trim().startsWith("{")
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    @JvmStatic
    fun decode(base64Url: String): String =
        String(Base64.decode(base64Url, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)
}

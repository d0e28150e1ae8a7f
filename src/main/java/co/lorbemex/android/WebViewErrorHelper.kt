package co.lorbemex.android

import android.content.Context
import android.webkit.CookieManager
import android.widget.Toast

/**
 * Detects a device whose system WebView is disabled or missing, and tells the user once per
 * support session.
 */
object WebViewErrorHelper {
    /**
     * Set once the error has been shown; UjetActivity resets it for each session.
     */
    @JvmStatic
    var webViewErrorShown = false

    /**
     * The WebView provider fails to load (CookieManager throws) when it is disabled or missing.
     */
    @JvmStatic
    fun isWebViewMissing(context: Context): Boolean {
        return try {
            CookieManager.getInstance()
            false
        } catch (e: Exception) {
            Logger3.logWarning(e, "WebView is not available")
            true
        }
    }

    @JvmStatic
    fun showWebViewError(context: Context) {
        if (webViewErrorShown) return
        webViewErrorShown = true
        Toast.makeText(context, R.string.ujet_error_webview_missing, Toast.LENGTH_LONG).show()
    }
}

package app.lanvetec.bridge

import com.mirobex.reactnative.lanvetec.BarcodeDocument
import com.mirobex.reactnative.lanvetec.OneSidedDocument
import com.mirobex.reactnative.lanvetec.TwoSidedDocument
import react.promise.PromiseCallback

/**
 * Bridge operations for performing lanvetec scans from React Native.
 */
interface ScanOperations {
    suspend fun onScanOneSidedDocument(api: PromiseCallback<OneSidedDocument?>)
    suspend fun onScanTwoSidedDocument(api: PromiseCallback<TwoSidedDocument?>)
    suspend fun onScanBarcodeDocument(api: PromiseCallback<BarcodeDocument?>)

    // Error classification hooks; every one of them falls back to isRecoverable by default.
    fun isRecoverable(throwable: Throwable): Boolean = true
    /**
     * Overriding only isRecoverable changes all three answers here; override one of them on its
     * own to give it a separate rule.
     */
    fun isImmediateRetry(throwable: Throwable): Boolean = isRecoverable(throwable)
    fun isRetryAfterInteraction(throwable: Throwable): Boolean = isRecoverable(throwable)
    fun isTransient(throwable: Throwable): Boolean = isRecoverable(throwable)
}

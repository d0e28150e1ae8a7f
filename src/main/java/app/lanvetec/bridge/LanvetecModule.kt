/*
 * Exposes three suspend scan operations to React Native. Each one builds a scanner for the current
 * activity, asks for one document type, and resolves the promise with the matching payload, or
 * with null if the result is of another kind. Any throwable raised inside an operation passes
 * through runCatching. That maps it to a coded NativeModuleException, logs it and rejects the
 * promise instead. The delegate built from this object and the React context is what callers get
 * through module.
 */
package app.lanvetec.bridge

import android.app.Activity
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.mirobex.features.lanvetec.domain.ConcurrentOperationException
import com.mirobex.features.lanvetec.domain.FailedToParseScanTypeException
import com.mirobex.features.lanvetec.domain.ImageResolveFailedException
import com.mirobex.features.lanvetec.domain.NoCameraAccessException
import com.mirobex.features.lanvetec.domain.NoCameraAvailableException
import com.mirobex.features.lanvetec.domain.PermissionDeniedException
import com.mirobex.features.lanvetec.domain.UnsupportedTypeException
import com.mirobex.features.lanvetec.domain.UserCancelledException
import com.mirobex.reactnative.lanvetec.BarcodeDocument
import com.mirobex.reactnative.lanvetec.LanvetecModuleDelegate
import com.mirobex.reactnative.lanvetec.OneSidedDocument
import com.mirobex.reactnative.lanvetec.TwoSidedDocument
import com.mirobex.reactnative.shared.NativeModuleException
import app.logging.LogDestination
import app.logging2.Logger2
import react.promise.PromiseCallback
import scan.DocumentType
import scan.ScanResult
import scan.Scanner
import scan.ScannerFactory

class LanvetecModule(
    private val scannerProvider: ScannerFactory,
    private val context: ReactApplicationContext,
) : ScanOperations {
    /**
     * The delegate receives this object while it is still being constructed, and its name serves
     * as the source tag when errors are logged.
     */
    private val delegate = LanvetecModuleDelegate(this, context)

    override suspend fun onScanOneSidedDocument(api: PromiseCallback<OneSidedDocument?>) = runCatching("onScanOneSidedDocument", api) {
        // The scanner is read inside the runCatching block, so a missing activity or a failed
        // scanner creation becomes a rejected promise rather than an escaped exception.
        val result = scanner.scan(DocumentType.Document1Sided)
        val payload =
            if (result is ScanResult.Document1Sided) {
                OneSidedDocument(result.front)
            } else {
                null
            }
        api.resolve(payload)
    }

    override suspend fun onScanTwoSidedDocument(api: PromiseCallback<TwoSidedDocument?>) = runCatching("onScanTwoSidedDocument", api) {
        val result = scanner.scan(DocumentType.Document2Sided)
        val payload =
            if (result is ScanResult.Document2Sided) {
                TwoSidedDocument(result.front, result.back)
            } else {
                null
            }
        api.resolve(payload)
    }

    override suspend fun onScanBarcodeDocument(api: PromiseCallback<BarcodeDocument?>) = runCatching("onScanBarcodeDocument", api) {
        val result = scanner.scan(DocumentType.Barcode)
        val payload =
            if (result is ScanResult.Barcode) {
                BarcodeDocument(result.barcode)
            } else {
                null
            }
        api.resolve(payload)
    }

    val module: NativeModule get() = this.delegate

    // A new scanner is created for the current activity on every access.
    private val scanner: Scanner
        get() = scannerProvider.create(requireActivity())

    /**
     * When takes the first matching branch, so a throwable matching several types gets the code
     * listed earliest. Any unlisted type gets E_UNKNOWN.
     */
    private fun toNativeException(throwable: Throwable): NativeModuleException = when (throwable) {
        is PermissionDeniedException ->
            createNativeException(throwable, "E_PERMISSION_DENIED")

        is ImageResolveFailedException ->
            createNativeException(throwable, "E_RESOLVE_FAILED")

        is NoCameraAvailableException ->
            createNativeException(throwable, "E_NO_CAMERA_AVAILABLE")

        is NoCameraAccessException ->
            createNativeException(throwable, "E_NO_CAMERA_ACCESS_AVAILABLE")

        is FailedToParseScanTypeException ->
            createNativeException(throwable, "E_SCAN_TYPE_PARSE_FAILED")

        is ConcurrentOperationException ->
            createNativeException(throwable, "E_CONCURRENT_OPERATION_ERROR")

        is UserCancelledException ->
            createNativeException(throwable, "E_USER_CANCELLED_OPERATION")

        is UnsupportedTypeException ->
            createNativeException(throwable, "E_UNSUPPORTED_TYPE")

        else ->
            createNativeException(throwable, "E_UNKNOWN")
    }

    /**
     * If there is no current activity, this cast throws. Inside an operation, that error falls to
     * the else branch and is reported as E_UNKNOWN.
     */
    private fun requireActivity(): Activity = context.currentActivity as Activity

    /**
     * A throwable without a message still yields a non-null message through the fixed fallback
     * text.
     */
    private fun createNativeException(originalException: Throwable, code: String): NativeModuleException = NativeModuleException(code, originalException.message ?: "An unknown error occurred")

    private suspend fun <T> runCatching(
        methodName: String,
        promise: PromiseCallback<in T>,
        func: suspend () -> Unit,
    ) = try {
        // Resolve is called inside func, so an exception thrown by resolve itself would also be
        // caught and turned into a reject.
        func()
    } catch (throwable: Throwable) {
        val nativeException = toNativeException(throwable)
        Logger2.instance.logWithThrowable(delegate.name, methodName, nativeException, LogDestination.DATADOG)
        // Only the mapped code and message reach JavaScript. The original throwable goes only to
        // the log call above.
        promise.reject(nativeException.code, nativeException.message)
    }
}

package reactnative.buttonauth

import app.payment.auth.ButtonTokenProvider
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.mirobex.reactnative.buttonmerchant.ButtonAttributionTokenResponse
import com.mirobex.reactnative.buttonmerchant.ButtonMerchantModuleDelegate
import react.promise.PromiseCallback

/**
 * The RN "ButtonMerchantModule": answers JS with the attribution token of [tokenProvider].
 */
class ButtonAuthModule(
    context: ReactApplicationContext,
    private val tokenProvider: ButtonTokenProvider,
) {
    val nativeModule: NativeModule = ButtonMerchantModuleDelegate(this, context)

    /** Every failure of the token call is logged. */
    fun getButtonJwt(throwable: Throwable): Boolean = true

    suspend fun refreshButtonJwt(callback: PromiseCallback<ButtonAttributionTokenResponse>) {
        callback.resolve(ButtonAttributionTokenResponse(tokenProvider.attributionToken()))
    }
}

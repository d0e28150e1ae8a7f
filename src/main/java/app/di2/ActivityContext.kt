/*
 * Bundles the activity-bound objects a payment flow needs and builds the payment nonce controller
 * from the FragmentActivity when this holder is constructed.
 */
package app.di2

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import app.payment.PaymentNonceRequester
import payment.braintree.PaymentModuleBuilder

class ActivityContext(
    val fragmentActivity: FragmentActivity,
    private val activity: Activity,
) {
    /**
     * Cast on every read, so it throws ClassCastException if the wrapped Activity is not a
     * ComponentActivity.
     */
    val componentActivity: ComponentActivity
        get() = activity as ComponentActivity

    val controller: PaymentNonceRequester =
        PaymentModuleBuilder.createController(fragmentActivity)
}

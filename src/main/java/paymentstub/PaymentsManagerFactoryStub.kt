package paymentstub

import android.app.Activity
import app.payment.PaymentsManager
import app.payment.PaymentsManagerFactory
import com.main.mirobex.MiroBexApplication

/**
 * Hands out the payment engine built for the activity's component (ActivityContext.controller), so
 * its Braintree clients are the ones registered when the activity was created.
 */
class PaymentsManagerFactoryStub : PaymentsManagerFactory {
    override fun create(activity: Activity): PaymentsManager =
        (activity.application as MiroBexApplication).getActivityComponent(activity)
            .paymentNonceRequester() as PaymentsManager
}

/*
 * End-to-end tests of PaymentsModule: JS calls go through JsHost into the module, and its
 * Braintree client talks to a local GatewayServer. start() builds a FragmentActivity, the activity
 * component that supplies the PaymentsManager, and a React context resumed on that activity, then
 * gets a client token that every call passes as braintreeClientToken. Browser steps are played by
 * a background thread that waits for the VIEW intent, posts the buyer's choice to the gateway and
 * delivers the redirect back to the activity on the main looper. Results are checked by reading
 * stored payment methods back from the gateway and, in some tests, the names of RUM events.
 */
package app.payments.bridge

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.work.Configuration
import androidx.work.WorkManager
import app.di2.ActivityContext
import app.startup2.StartupChains
import com.datadog.android.rum.GlobalRum
import app.di2.ReactContextFactory
import app.di2.ServiceProviderFactory
import app.di2.SolsaRaModule
import app.payment.PaymentsManager
import com.braintreepayments.api.ThreeDSecureActivity
import com.facebook.react.bridge.ReactApplicationContext
import dagger.internal.DoubleCheck
import gateway.GatewayServer
import jshost.JsHost
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

/** JS calls PaymentsModule; Braintree talks to the gateway replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PaymentsModuleTest {
    /**
     * Each test instance gets its own gateway, and stop() closes it after each test.
     */
    private val gateway = GatewayServer()
    private lateinit var controller: ActivityController<FragmentActivity>
    private lateinit var host: JsHost
    private lateinit var token: String
    private lateinit var context: ReactApplicationContext

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // WorkManager.initialize throws if it has already run in this process, so a repeat call is
        // ignored.
        runCatching { WorkManager.initialize(app, Configuration.Builder().build()) }
        controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // As the component builds it: the activity subcomponent's ActivityContext (made at the activity's
        // creation) holds the engine that PaymentsManagerFactoryStub hands out; the module registered with
        // React Native is PaymentsModule.module (SolsaRaModule.provideNativeModules).
        val activityComponent = DoubleCheck.provider(ServiceProviderFactory.create(ActivityContext(controller.get(), controller.get())))
        // DoubleCheck caches the first instance it builds, so this get() and the one inside the
        // PaymentsModule lambda return the same component.
        activityComponent.get()
        controller.setup()
        context = ReactContextFactory.proxyProvideReactContext(SolsaRaModule(ReactApplicationContext(app)))
        // This makes the activity the context's current activity; the no-activity test undoes it
        // with onHostDestroy.
        context.onHostResume(controller.get())
        // The module gets its PaymentsManager through a lambda over that same cached component,
        // cast to PaymentsManager.
        host = JsHost(listOf(PaymentsModule(context) { activityComponent.get() as PaymentsManager }.module)).attach(context)
        token = gateway.issueClientToken()
    }

    @After
    fun stop() = gateway.close()

    /**
     * Every method receives a single JSON object, sent as a one-element argument array.
     */
    private fun call(method: String, params: JSONObject) =
        host.call("PaymentsModule", method, JSONArray().put(params).toString())

    /**
     * Each call builds a new object, so tests can add keys to it without affecting one another.
     */
    private fun params() = JSONObject().put("braintreeClientToken", token)

    private fun card(number: String) = JSONObject().put("number", number).put("cvv", "123")
        .put("expirationMonth", "12").put("expirationYear", "2031").put("cardholderName", "Ada Lovelace")

    /**
     * Fails with the raw JSON as its message unless the promise resolved, then returns the
     * "resolve" payload.
     */
    private fun result(outcome: JsHost.Outcome): JSONObject {
        assertTrue(outcome.json, outcome.resolved == true)
        return JSONObject(outcome.json).getJSONObject("resolve")
    }

    /** Plays the buyer in the browser: approves PayPal's page and follows its redirect back to the app. */
    private fun approveInBrowser(email: String, action: String = "approve") = Thread {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var opened: Intent? = null
        // Polls every 10 ms until an ACTION_VIEW start is recorded; peek leaves the intent in the
        // queue.
        while (opened == null) {
            Thread.sleep(10)
            opened = app.peekNextStartedActivity()?.takeIf { it.action == Intent.ACTION_VIEW }
        }
        val page = URL(gateway.baseUrl + "/checkoutnow").openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header, which holds the app's return URL,
        // can be read.
        page.instanceFollowRedirects = false
        page.requestMethod = "POST"
        page.doOutput = true
        // The ba_token from the URL the app opened ties this post to the flow the app started.
        val baToken = opened.data!!.getQueryParameter("ba_token")
        page.outputStream.use { it.write("ba_token=$baToken&email=$email&action=$action".toByteArray()) }
        val returnUrl = page.getHeaderField("Location")
        // Activity lifecycle calls must run on the main looper, so the return is posted there;
        // pausing, setting the new intent and resuming stands in for the browser handing the URL
        // back.
        Handler(Looper.getMainLooper()).post {
            controller.pause()
            controller.get().intent = Intent(Intent.ACTION_VIEW, Uri.parse(returnUrl))
            controller.resume()
        }
    }.start()

    @Test
    fun listsThePaymentSystemsOfferedHere() {
        val systems = JSONObject(call("getAvailablePaymentSystems", params()).json).getJSONArray("resolve")
        val byKey = (0 until systems.length()).map { systems.getJSONObject(it) }.associateBy { it.getString("id") }
        assertEquals(setOf("credit_card", "paypal", "venmo"), byKey.keys)
        // Venmo is listed even though its app is not installed on the Robolectric device.
        assertEquals(false, byKey.getValue("venmo").getBoolean("hasAppInstalled"))
    }

    @Test
    fun collectsDeviceData() {
        val deviceData = JSONObject(result(call("getDeviceData", params())).getString("deviceData"))
        assertTrue(deviceData.getString("correlation_id").isNotEmpty())
    }

    @Test
    fun tokenizesACardAndRefusesAnInvalidNumber() {
        val response = result(call("tokenizeCreditCard", params().put("creditCard", card("4111111111111111"))))
        // gateway.paymentMethod looks up what the gateway stored under the nonce the module
        // returned.
        val stored = gateway.paymentMethod(response.getString("paymentMethodNonce"))!!.getJSONObject("details")
        assertEquals("Visa", stored.getString("cardType"))
        assertEquals("1111", stored.getString("lastFour"))
        assertTrue(response.getString("deviceData").contains("correlation_id"))

        // This number differs from the accepted one only in its last digit; the gateway refuses
        // it, and JS gets the generic failure code.
        val refused = call("tokenizeCreditCard", params().put("creditCard", card("4111111111111112")))
        assertEquals("E_PAYMENTS_PAYMENT_REQUEST_FAILED", refused.code)
    }

    @Test
    fun tokenizesACvv() {
        val response = result(call("tokenizeCvv", params().put("cvv", "321")))
        assertNotNull(gateway.paymentMethod(response.getString("nonce")))
    }

    @Test
    fun vaultsAPayPalAccountApprovedInTheBrowser() {
        // The buyer thread must start first, because the call below returns only once the whole
        // flow has finished.
        approveInBrowser("buyer@example.com")
        val response = result(call("vaultPaypal", params()))
        val stored = gateway.paymentMethod(response.getString("paymentMethodNonce"))!!
        assertEquals("buyer@example.com", stored.getJSONObject("details").getString("email"))
    }

    @Test
    fun aBuyerWhoCancelsOnPayPalsPageIsReportedAsCanceled() {
        // Installs the startup chain and runs the pending main-looper work, so events from startup
        // fall before the baseline and are left out of the comparison.
        StartupChains.install(RuntimeEnvironment.getApplication())
        shadowOf(Looper.getMainLooper()).idle()
        val before = GlobalRum.get().events.size
        approveInBrowser("buyer@example.com", "cancel")
        // PaymentsManagerImpl wraps every failure, a cancel too, so JS gets the generic code ...
        assertEquals("E_PAYMENTS_PAYMENT_REQUEST_FAILED", call("vaultPaypal", params()).code)
        // Runs the work the flow queued on the main looper so its events are recorded before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        // ... while Datadog learns that the buyer canceled.
        assertEquals(listOf("gp_tokenize_paypal_start", "gp_tokenize_paypal_canceled"),
            GlobalRum.get().events.drop(before).map { it.name })
    }

    @Test
    fun withoutAnActivityTheCallIsRefused() {
        // Clears the context's current activity, so the module has no activity to work with.
        context.onHostDestroy()
        // Built inside the handler's try: a coded payment error; built before it: the bridge's generic one.
        assertEquals("E_PAYMENTS_PAYMENT_REQUEST_FAILED", call("tokenizeCvv", params().put("cvv", "321")).code)
        assertEquals("E_UNKNOWN_ERROR", call("getDeviceData", params()).code)
    }

    @Test
    fun sendsTheUserToTheStoreWithoutTheVenmoApp() {
        val outcome = call("vaultVenmo", params())
        assertEquals("E_PAYMENTS_PAYMENT_REQUEST_FAILED", outcome.code)
        // The module opened a store link that names the Venmo package.
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue(store.dataString, store.dataString!!.contains("com.venmo"))
    }

    @Test
    fun paysWithTheWalletTheCallerNames() {
        val payment = params().put("merchantId", "merchant-1")
            .put("paymentInfo", JSONObject().put("currency", "USD").put("total", 12.5).put("purchase_type", "order")
                .put("paymentItems", JSONArray().put(JSONObject().put("amount", 12.5).put("label", "Order"))))
        // PayPal approval goes through the browser, so the buyer thread is started before
        // createPayment.
        approveInBrowser("payer@example.com")
        // JSONObject(payment.toString()) copies the params, so the two createPayment calls each
        // add their own paymentSystem to a separate object.
        val response = result(call("createPayment", JSONObject(payment.toString()).put("paymentSystem", "paypal")))
        assertEquals("paypal", response.getString("paymentSystem"))
        assertNotNull(gateway.paymentMethod(response.getString("paymentMethodNonce")))

        // This device has no Google Pay.
        val googlePay = call("createPayment", JSONObject(payment.toString()).put("paymentSystem", "google_pay"))
        assertEquals("E_PAYMENTS_PAYMENT_REQUEST_FAILED", googlePay.code)
    }

    @Test
    fun verifiesACardWith3DSecure() {
        // A lambda, so each 3D Secure attempt gets a fresh nonce from a new tokenization.
        val tokenize = { result(call("tokenizeCreditCard", params().put("creditCard", card("5555555555554444"))))
            .getString("paymentMethodNonce") }
        val nonce = tokenize()
        // Without challengeRequested the verification completes with no challenge and returns a
        // new nonce, with liability shifted, as the asserts below check.
        val response = result(call("createSecureNonce", params().put("amount", 25.0).put("paymentMethodNonce", nonce)
            .put("email", "ada@example.com")))
        assertEquals("credit_card", response.getString("paymentSystem"))
        val verified = gateway.paymentMethod(response.getString("paymentMethodNonce"))!!
        assertTrue(verified.getJSONObject("threeDSecureInfo").getBoolean("liabilityShifted"))
        assertFalse(nonce == response.getString("paymentMethodNonce"))

        // A challenge: Braintree's activity runs Cardinal, which can't show the issuer's screen, and answers the app.
        Thread {
            var started: Intent? = null
            while (started == null) {
                Thread.sleep(10)
                // Waits until the module starts Braintree's activity for a result, then keeps its
                // intent.
                started = shadowOf(controller.get()).peekNextStartedActivityForResult()?.intent
            }
            Handler(Looper.getMainLooper()).post {
                // Runs ThreeDSecureActivity with the captured intent to completion, then hands its
                // result code and intent back to the app's activity as the activity result.
                val challenge = shadowOf(Robolectric.buildActivity(ThreeDSecureActivity::class.java, started).setup().get())
                shadowOf(Looper.getMainLooper()).idle()
                shadowOf(controller.get()).receiveResult(started, challenge.resultCode, challenge.resultIntent)
            }
        }.start()
        // The challenge ends without a verified result, so JS gets the generic failure code.
        assertEquals("E_PAYMENTS_PAYMENT_REQUEST_FAILED", call("createSecureNonce", params().put("amount", 25.0)
            .put("paymentMethodNonce", tokenize()).put("challengeRequested", true)).code)
    }

    @Test
    fun aLookupTheGatewayRefusesFailsBeforeVerification() {
        StartupChains.install(RuntimeEnvironment.getApplication())
        val nonce = result(call("tokenizeCreditCard", params().put("creditCard", card("4111111111111111"))))
            .getString("paymentMethodNonce")
        shadowOf(Looper.getMainLooper()).idle()
        val before = GlobalRum.get().events.size
        // The gateway refuses a lookup for an amount of 0.0, so the events show a start followed
        // by a failure before verification.
        val refused = call("createSecureNonce", params().put("amount", 0.0).put("paymentMethodNonce", nonce))
        assertEquals("E_PAYMENTS_PAYMENT_REQUEST_FAILED", refused.code)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("gp_payment_3ds_auth_start", "gp_payment_3ds_auth_failed_pre"),
            GlobalRum.get().events.drop(before).map { it.name })
    }
}

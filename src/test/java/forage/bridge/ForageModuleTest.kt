/*
 * Runs the Forage bridge module against a local EBT API server, using the module and view managers
 * wired as in the app. Card and PIN fields are created through the UI host. A method call names
 * its PIN field by the view's tag, passed as foragePinInputTextHandle. Every call's argument
 * object also carries the merchant and bearer token. The server starts with one card whose PIN is
 * 1234, holding 100.00 snap and 40.00 non-snap. The tests cover tokenising, balance checks,
 * capture and refusals.
 */
package forage.bridge

import android.app.Application
import android.content.Context
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.descendants
import app.forage.CapturePayment
import app.forage.CheckBalance
import app.forage.TokenizeEbtCard
import app.tracing2.TracingFactory
import app.tracing2.TracingHelper
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.foragecomponents.ForagePanInputTextViewManager
import com.mirobex.reactnative.foragecomponents.ForagePinInputTextViewManager
import ebtapi.EbtApiServer
import app.di2.SolsaRaModule
import app.di2.ViewManagersFactory
import jshost.JsHost
import jshost.ReactUiHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ForageModuleTest {
    /**
     * The account's card, PIN and the two balances are what the later checks expect.
     */
    private val server = EbtApiServer().apply { addAccount(CARD, "1234", "100.00", "40.00") }
    private val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
    private val forage = TracingFactory().let { f -> // as the app component's forageModule() builds it
        ForageModuleImpl(context, CapturePayment(TracingHelper.create(f)), CheckBalance(TracingHelper.create(f)), TokenizeEbtCard(TracingHelper.create(f)))
    }
    private val ui = ReactUiHost(context, // the view managers as the app component hands them to React Native
        ViewManagersFactory.proxyProvideViewManagers(SolsaRaModule(context), ForagePinInputTextViewManager(), ForagePanInputTextViewManager()))
    private val js = JsHost(listOf(forage.delegate, ui.uiManager)).attach(context)

    /**
     * The stored api_url points the module at the local server; commit writes synchronously, so
     * the value is set before any call.
     */
    init {
        context.getSharedPreferences("forage", Context.MODE_PRIVATE).edit().putString("api_url", server.url).commit()
    }

    @After
    fun stopServer() = server.close()

    /**
     * Returns the new view's tag, which doubles as the handle later calls pass; the text goes into
     * the first EditText inside the view.
     */
    private fun field(className: String, text: String): Int =
        ui.createView(className).also { tag ->
            (ui.view(tag) as ViewGroup).descendants.filterIsInstance<EditText>().first().setText(text)
        }

    /**
     * The fixed merchant and token come first in the map, so a param with the same key would
     * replace them.
     */
    private fun call(method: String, vararg params: Pair<String, Any>) = js.call("ForageModule", method,
        org.json.JSONArray().put(org.json.JSONObject(mapOf("merchantAccount" to MERCHANT, "bearerToken" to "token") + params)).toString())

    private fun tokenize(cardNumber: String = CARD): JsHost.Outcome {
        field("RCTForagePanInputText", cardNumber)
        return call("tokenizeEBTCard", "customerId" to "customer-7")
    }

    private fun pinCall(method: String, pin: String, vararg params: Pair<String, Any>) =
        call(method, "foragePinInputTextHandle" to field("RCTForagePinInputText", pin), *params)

    /**
     * The resolved value is read as a ReadableMap.
     */
    private val JsHost.Outcome.map get() = value as ReadableMap

    @Test
    fun tokenizesTheCardNumberTyped() {
        // The spaces and the letter are expected to be dropped, leaving 16 digits that end in
        // 7890.
        val out = tokenize("5077 19x1234567890")

        // out.json is the assertion message, so a failure shows the whole outcome.
        assertEquals(out.json, true, out.resolved)
        assertEquals("7890", out.map.getMap("card")!!.getString("last4"))
        assertEquals("customer-7", out.map.getString("customerId"))
        assertEquals("ebt", out.map.getString("cardType"))
    }

    @Test
    fun emptyCardNumberIsRefused() {
        val out = tokenize("")

        // An empty number is refused with a code and a message giving the accepted digit range.
        assertEquals("invalid_card_number" to "An EBT card number has 16 to 19 digits", out.code to out.message)
    }

    @Test
    fun checksTheBalanceWithThePin() {
        val ref = tokenize().map.getString("ref")!!

        val out = pinCall("checkBalance", "1234", "paymentMethodRef" to ref)

        // The balances come back as given to addAccount.
        assertEquals(out.json, "100.00" to "40.00", out.map.getMap("balance")!!.let { it.getString("snap") to it.getString("nonSnap") })
    }

    @Test
    fun wrongPinIsRefused() {
        val ref = tokenize().map.getString("ref")!!

        val out = pinCall("checkBalance", "4321", "paymentMethodRef" to ref)

        assertEquals("invalid_pin" to "The PIN entered is incorrect", out.code to out.message)
    }

    @Test
    fun capturesAPaymentWithThePin() {
        // The payment of 25.50 is created on the server for the tokenised card, and its reference
        // is passed as paymentMethodRef.
        val payment = server.createPayment(MERCHANT, tokenize().map.getString("ref")!!, "25.50", "ebt_snap")

        val out = pinCall("capturePayment", "1234", "paymentMethodRef" to payment)

        // The amount reads "25.5" here, while the receipt keeps "25.50"; the snap balance drops
        // from 100.00 to 74.50.
        assertEquals(out.json, "succeeded" to "25.5", out.map.getString("status") to out.map.getString("amount"))
        val receipt = out.map.getMap("receipt")!!
        assertEquals("25.50" to "74.50", receipt.getString("snapAmount") to receipt.getMap("balance")!!.getString("snap"))
    }

    @Test
    fun handleOfNoViewRejectsTheCall() {
        // No view has tag 999, so the call is rejected with E_FORAGE_UNKNOWN before any request is
        // made.
        val out = call("checkBalance", "foragePinInputTextHandle" to 999, "paymentMethodRef" to "pm_1")

        assertEquals("E_FORAGE_UNKNOWN", out.code)
    }

    private companion object {
        const val MERCHANT = "merchant-1"
        const val CARD = "5077191234567890"
    }
}

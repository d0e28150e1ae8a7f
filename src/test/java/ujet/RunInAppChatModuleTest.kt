/*
 * Starts the support chat from JS parameters, then checks the payload-signing path end to end
 * against a local signing server. The chat activity's launch is read from the shadow application's
 * started intents. The signed token is checked by the same server that signed it.
 */
package ujet

import co.lorbemex.android.UjetPayloadType
import co.lorbemex.android.UjetTokenCallback
import co.lorbemex.android.activity.UjetActivity
import com.main.mirobex.MiroBexApplication
import com.mirobex.reactnative.ujet.UJetParams
import expo.modules.kotlin.ModuleHolder
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import signing.PayloadSigningServer
import start.AppRunner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

// JS opens the support chat through the Expo module, which the app's chat
// subcomponent injects; the SDK then asks the application to sign its payload on the app's server.
@RunWith(AppRunner::class)
class RunInAppChatModuleTest {
    /**
     * The application must be the app's own class here, because the test calls its payload-signing
     * hook directly.
     */
    private val app = RuntimeEnvironment.getApplication() as MiroBexApplication

    /**
     * serviceUrl is the only value the test varies, pointing the chat at the local signing server
     * started for this test.
     */
    private fun params(serviceUrl: String) = UJetParams(
        preferredLanguage = "en", menuKey = " ", serviceUrl = serviceUrl, identifier = "42", name = "Ann",
        email = "ann@example.com", phoneNumber = "+15550100", orderEtaTo = null, orderId = "o-7", orderStatus = null,
        ordersCount = 3.0, userIsNewbie = false, fulfillmentType = null, fulfillmentOption = null, completedAt = null,
    )

    @Test
    fun jsStartsTheChatAndTheSdkPayloadIsSignedByTheAppServer() {
        PayloadSigningServer().use { server ->
            // The Expo runtime creates the module (OnCreate registers it) and calls it for JS.
            runBlocking { ModuleHolder(RunInAppChatModule()).call("runInAppChat", params(server.url)) }
            assertEquals(UjetActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

            val token = CompletableFuture<String?>()
            // The callback is turned into a future so the test can wait up to 10 seconds for the
            // signed token. onError fails the future, which makes get throw.
            app.onSignPayloadRequest(mapOf("name" to "Ann"), UjetPayloadType.AuthToken, object : UjetTokenCallback {
                override fun onToken(signed: String?) { token.complete(signed) }
                override fun onError() { token.completeExceptionally(IllegalStateException("signing failed")) }
            })
            // A null from verify fails the test at the !!. The identifier claim "42" is not in the
            // payload map passed here, which has only name, so it comes from the params given to
            // runInAppChat.
            val claims = server.verify(token.get(10, TimeUnit.SECONDS)!!)!!
            assertEquals(JsonPrimitive("42"), claims["identifier"])
            assertEquals(JsonPrimitive("Ann"), claims["name"])
        }
    }
}

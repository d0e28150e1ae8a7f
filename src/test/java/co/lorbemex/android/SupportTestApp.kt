// Test application for the support SDK's jobs: implements the SDK's request listener as MiroBexApplication
// does, and signs the end user's payload with the signing-server stand-in.
package co.lorbemex.android

import android.app.Application
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import signing.PayloadSigningServer

class SupportTestApp : Application(), UjetRequestListener {
    private val signer = PayloadSigningServer()

    override fun onRequestPushToken(): String? = null

    override fun onSignPayloadRequest(payload: Map<String, Any>, type: UjetPayloadType, callback: UjetTokenCallback) {
        val claims = if (type == UjetPayloadType.AuthToken) {
            mapOf("identifier" to "user-1", "name" to "Dana", "email" to "dana@example.com")
        } else {
            payload.mapValues { it.value.toString() }
        }
        callback.onToken(signer.sign(JsonObject(claims.mapValues { JsonPrimitive(it.value) })))
    }
}

/*
 * Signs in to the UJet chat service and passes the resulting token, or an error, to the request's
 * callback. execute first reads the shared parameters from SetUJetPropertiesInMemory. It then
 * calls createPayload, which copies the request's map and adds an identifier and a custom_data
 * block built from those parameters, and enqueues an HTTP call through UJetTokenSignInService. A
 * missing URL, a thrown exception, a network failure, a non-success status and an unparsable body
 * are each logged and reported with onError; a successful response is reported with onToken.
 */
package com.mirobex.features.ujet.domain

import android.os.Build
import app.logging.LogDestination
import app.logging2.Logger2
import co.lorbemex.android.UjetCustomData
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import kotlinx.serialization.json.Json

class HandleUJetSignInRequest {

    companion object {
        private const val MILLISECONDS_PER_SECOND = 1000L
        private const val LOG_TAG = "inapp_chat"
    }

    /**
     * The service is created on first use, so a call that returns early for a missing URL never
     * builds it.
     */
    private val service: UJetTokenSignInService by lazy { UJetTokenSignInServiceImpl() }

    private fun createPayload(
        request: SignInPayloadRequest,
        parameters: SetUJetPropertiesInMemory.UJetParameters?
    ): MutableMap<String, Any?> = with(request) {
        // Copies the request's map so the original is left unchanged; the identifier and
        // custom_data set below overwrite any entries with those keys.
        val payload: MutableMap<String, Any?> = payload.toMutableMap()

        // Each field goes in only when parameters is non-null and that field is non-null, so
        // os_version is the only entry that is always present.
        val customData = UjetCustomData().apply {
            parameters?.name?.let {
                put("name", "Name", it)
            }
            parameters?.identifier?.let {
                put("user_id", "User ID", it)
            }
            parameters?.email?.let {
                put("email", "User Email", it)
            }
            parameters?.phoneNumber?.let {
                put("phone_number", "Phone Number", it)
            }
            put("os_version", "OS Version", "Android ${Build.VERSION.RELEASE}")
            parameters?.orderId?.let {
                put("order_id", "Order Id", it)
            }
            parameters?.orderStatus?.let {
                put("order_status", "Order Status", it)
            }
            parameters?.ordersCount?.let {
                // The value is converted through Double to Int, so 3.7 is sent as 3.
                put("orders_count", "Orders Count", it.toDouble().toInt())
            }
            parameters?.userIsNewbie?.let {
                put("is_newbie", "Is Newbie", it)
            }
            parameters?.fulfillmentType?.let {
                put("fulfillment_type", "Fulfilment Type", it)
            }
            parameters?.fulfillmentOption?.let {
                put("fulfillment_option", "Fulfilment Option", it)
            }
            parameters?.completedAt?.let {
                // The stored value is in seconds and is turned into milliseconds before the Date
                // is built: 90 becomes 90000. It is then sent both as a Date and as formatted
                // local text.
                val completedAt = it.toLong().timestampToMilliseconds().let(::Date)
                put("completed_at", "Completed At", completedAt)
                put("completed_at_local", "Completed At (customer)", completedAt.formattedLocalTime())
            }
            parameters?.orderEtaTo?.let {
                val orderEtaTo = it.toLong().timestampToMilliseconds().let(::Date)
                put("target_eta", "Target ETA", orderEtaTo)
                put("target_eta_local", "Target ETA (customer)", orderEtaTo.formattedLocalTime())
            }
        }

        payload.apply {
            // Falls back to an empty string when parameters or its identifier is null.
            put(key = "identifier", value = parameters?.identifier ?: "")
            put(key = "custom_data", value = customData.data)
        }
    }

    /**
     * Formats the time on the 24-hour clock and then on the 12-hour clock in parentheses, using
     * the device's default locale and time zone.
     */
    private fun Date.formattedLocalTime() =
        SimpleDateFormat("yyyy-MM-dd HH:mm '('h:mm a')'", Locale.getDefault()).format(this)

    private fun Long.timestampToMilliseconds() = this * MILLISECONDS_PER_SECOND

    fun execute(request: SignInPayloadRequest) {
        with(request) {
            // The parameters are read at call time, so only properties stored before execute runs
            // are included.
            val parameters = SetUJetPropertiesInMemory.parameters
            val payload = createPayload(request, parameters)

            // Without a URL there is nothing to call: the error is logged and reported, and the
            // return inside run leaves execute entirely.
            val url: String = parameters?.serviceUrl ?: run {
                Logger2.instance.logError(LOG_TAG, "UJet service url is null", LogDestination.DATADOG)
                callback.onError()
                return
            }

            // This catches exceptions thrown while building or enqueuing the call; failures after
            // that point arrive through the Callback methods instead.
            try {
                service.getAuthToken(
                    url = url,
                    payload = payload
                ).enqueue(object : Callback {
                    // OkHttp runs these callbacks on its own worker thread, so the request's
                    // callback is not called on the caller's thread.
                    override fun onFailure(call: Call, e: IOException) {
                        Logger2.instance.logError(LOG_TAG, "onFailure error while signing UJet token")
                        callback.onError()
                    }
                    override fun onResponse(call: Call, response: Response) {
                        if (response.isSuccessful) {
                            val resBody = response.body
                            val token = try {
                                // A null body gives a null token, which is still passed to
                                // onToken; string() reads the body and closes it.
                                resBody?.let {
                                    Json.decodeFromString(UJetTokenResponse.serializer(), it.string())
                                }
                            } catch (exception: Exception) {
                                Logger2.instance.logError(LOG_TAG, "onResponse error while parsing UJet token: $exception", LogDestination.DATADOG)
                                callback.onError()
                                // Returning here skips the success log and onToken after a parse
                                // failure.
                                return
                            }
                            Logger2.instance.logDebug(LOG_TAG, "Successful uJet sign in", LogDestination.DATADOG)
                            callback.onToken(token?.token)
                        } else {
                            Logger2.instance.logError(LOG_TAG, "onResponse error while signing UJet token: $response", LogDestination.DATADOG)
                            // Closes the unread response to free its connection before the error
                            // is reported.
                            response.close()
                            callback.onError()
                        }
                    }
                })
            } catch (exception: Exception) {
                Logger2.instance.logError(LOG_TAG, "Failure while signing using UJet api: $exception", LogDestination.DATADOG)
                callback.onError()
            }
        }
    }
}

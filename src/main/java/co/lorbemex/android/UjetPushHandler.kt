/*
 * Turns a push payload into app actions, choosing a branch from the notification type: call, chat,
 * agent request, cobrowse, transferred, barge or test. Most branches pass the Bundle on through
 * Broadcasts or a LocalBroadcastManager intent, and some may start UjetActivity or fetch call
 * details. pushRouter supplies the application context that every branch uses. handle returns
 * false only for a null Bundle, a missing type or an unrecognized type. It returns true once a
 * known type is seen, even if the payload is then dropped because a required field is missing.
 */
package co.lorbemex.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.lorbemex.android.activity.UjetActivity
import co.lorbemex.android.service.UjetCallService
import co.lorbemex.android.service.UjetInAppIvrCallService
import java.util.Locale

/**
 * Routes UJET push notification payloads to the matching call, chat or request handling.
 */
open class UjetPushHandler(context: Context) {
    /**
     * Source of the application context for every broadcast and activity start; it is also handed
     * to IncomingCallNotifier, and the "test" notification calls its configure.
     */
    private val pushRouter = PushNotificationSetup(context)

    /**
     * Copies each map entry into a Bundle as a string extra, then delegates, so both entry points
     * share one dispatch path.
     */
    open fun handle(data: Map<String, String>): Boolean {
        val bundle = Bundle(data.size)
        for ((key, value) in data) {
            bundle.putString(key, value)
        }
        return handle(bundle)
    }

    open fun handle(data: Bundle?): Boolean {
        if (data == null) {
            return false
        }
        val appContext = pushRouter.appContext

        // "ujet_noti_type" wins when present; for example {"noti_type": "chat_message"} falls back
        // to "noti_type" and then reaches the chat branch.
        val typeKey = if (data.getString("ujet_noti_type") != null) {
            "ujet_noti_type"
        } else {
            "noti_type"
        }

        // Without a type the payload is not claimed, and false lets the caller handle it
        // elsewhere.
        val notiType: String = data.getString(typeKey) ?: return false

        // Matches any "call_" prefix plus the two exact names "connect_call" and
        // "participant_left".
        if (notiType.startsWith("call_") || notiType == "connect_call" || notiType == "participant_left") {
            // A missing key gives null and ends with true; a non-numeric value makes toInt throw
            // NumberFormatException out of handle.
            val callId = data.getString("call_id")?.toInt()
            if (callId == null) {
                Logger3.logWarning("call_id doesn't exists in push data")
                return true
            }
            val callTypeName = data.getString("call_type") ?: return true
            val callType = CallTypes.fromTypeName(callTypeName)
            // A type name that fromTypeName maps to 0 is rejected, but the push still counts as
            // handled.
            if (callType == 0) {
                Logger3.logWarning("Invalid call type")
                return true
            }

            // Sent for every call push with a valid id and type, before the event is matched.
            Broadcasts.sendCallPush(appContext, data)

            // Find the call event whose name matches the notification type, 0 if none does
            var type = 0
            // Takes the first event whose name equals notiType; when none matches, type stays 0,
            // neither branch below runs, and only the final log follows.
            for (event in NumberArrays.copyFirst(9)) {
                if (CallEvents.eventName(event) == notiType) {
                    type = event
                    break
                }
            }
            // Both the call type check and event 2 must hold; the activity is started only when
            // UjetInAppIvrCallService is not already running.
            if (CallTypes.isDirectOrIvr(callType) && type == 2) {
                val isServiceRunning = ServiceChecker.isServiceRunning(
                    appContext, UjetInAppIvrCallService::class.java
                )
                if (!isServiceRunning) {
                    // Bring UjetActivity up for this call since the call service isn't running
                    Logger3.logVerbose("Start UjetActivity with call id %d", callId)
                    val intent = Intent(appContext, UjetActivity::class.java)
                    intent.putExtra("pstn_call_id", callId)
                    // NEW_TASK is needed to start an activity from an application context, and
                    // REORDER_TO_FRONT brings an existing UjetActivity forward.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    appContext.startActivity(intent)
                    AppInfoUtils.alertUser(appContext)
                } else {
                    Logger3.logDebug("Call connected on agent side -> Service is running")
                }
            } else if ((2 == callType || 1 == callType) && type == 1) {
                // Covers call types 1 and 2 with event 1, checked against UjetCallService rather
                // than the in-app IVR service. A screen waiting for this call (the scheduled call
                // screen) hears of it through the local "connect_call" broadcast.
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(
                    Intent("connect_call").putExtra("callType", callTypeName).putExtra("callId", callId)
                )
                var isServiceRunning = ServiceChecker.isServiceRunning(
                    appContext, UjetCallService::class.java
                )
                // The local "connect_call" broadcast above is sent whether or not the service
                // runs; only the details fetch depends on it.
                if (!isServiceRunning) {
                    // Fetch the details of the call
                    val apiClient = ServiceProvider.provideApiClient(appContext)
                    // IncomingCallNotifier receives the fetched call together with callId and
                    // pushRouter.
                    apiClient.getCall(callId, IncomingCallNotifier(callId, pushRouter))
                } else {
                    Logger3.logDebug("Call connected on agent side -> Service is running")
                }
            }
            Logger3.logVerbose("%s push handled for call %d", notiType, callId)
            return true
        }
        // Chat pushes need a chat_id; with one present, the whole Bundle is forwarded unchanged.
        if (notiType.startsWith("chat_") || notiType == "custom") {
            val chatId = data.getString("chat_id")?.toInt()
            if (chatId == null) {
                Logger3.logWarning("chat_id doesn't exists in push data")
                return true
            }
            Broadcasts.sendChatPush(appContext, data)
            Logger3.logVerbose("%s push handled for chat %d", notiType, chatId)
            return true
        }
        // All three fields are required in order; the first one missing logs a warning and stops
        // with true.
        if (notiType.startsWith("request_")) {
            val commId = data.getString("comm_id")?.toInt()
            if (commId == null) {
                Logger3.logWarning("comm_id doesn't exists")
                return true
            }
            val smartActionId = data.getString("smart_action_id")?.toInt()
            if (smartActionId == null) {
                Logger3.logWarning("smart_action_id doesn't exists")
                return true
            }
            val commClass = data.getString("comm_class") ?: run {
                Logger3.logWarning("comm_class doesn't exists")
                return true
            }

            Logger3.logDebug("Redirecting request notification [$commClass] [$commId] [$notiType]")

            // Interpret the type of communication request from "comm_class"
            val commClassLower = commClass.lowercase(Locale.getDefault())
            // The "chat" test is case-insensitive, so "GroupChat" routes as chat, while the call
            // classes below must match exactly, including case.
            if (commClassLower.contains("chat")) {
                Broadcasts.sendChatPush(appContext, data)
                Logger3.logVerbose("$notiType push handled for chat $commId")
                return true
            }
            if (commClass == "IncomingCall" || commClass == "ScheduledCall") {
                Broadcasts.sendCallPush(appContext, data)
                Logger3.logVerbose("$notiType push handled for call $commId")
                return true
            }

            // Any other communication class becomes a local "agentRequest" broadcast; "message"
            // may be null if the payload lacks it.
            val intent = Intent().also {
                it.action = "agentRequest"
                it.putExtra("requestType", notiType)
                it.putExtra("communicationType", commClass)
                it.putExtra("communicationId", commId)
                it.putExtra("smartActionId", smartActionId)
                it.putExtra("message", data.getString("message"))
            }
            val localBM = LocalBroadcastManager.getInstance(appContext)
            localBM.sendBroadcast(intent)
            return true
        }

        // Cobrowse splits chat and call the same way but needs no smart_action_id; a class
        // matching neither is dropped while still returning true.
        if (notiType == "cobrowse") {
            val commId = data.getString("comm_id")?.toInt()
            if (commId == null) {
                Logger3.logWarning("comm_id doesn't exists")
                return true
            }
            val commClass = data.getString("comm_class") ?: run {
                Logger3.logWarning("comm_class doesn't exists")
                return true
            }

            val commClassLower = commClass.lowercase(Locale.getDefault())
            if (commClassLower.contains("chat")) {
                Broadcasts.sendChatPush(appContext, data)
                Logger3.logVerbose("Cobrowse push handled for chat %d", commId)
            } else if (commClass == "IncomingCall" || commClass == "ScheduledCall") {
                Broadcasts.sendCallPush(appContext, data)
                Logger3.logVerbose("Cobrowse push handled for call %d", commId)
            }

            return true
        }

        // call_id is checked before chat_id, so a payload carrying both is handled as a call.
        if (notiType == "transferred") {
            val broadcast = Intent().also {
                it.action = "transferred"
            }

            if (data.containsKey("call_id")) {
                val callType = data.getString("call_type") ?: run {
                    Logger3.logWarning("call_type doesn't exist")
                    return true
                }
                // Only in-app IVR calls get the local "transferred" broadcast carrying the id;
                // other call types go through sendCallPush.
                if (callType == "InAppIvrCall") {
                    // Here too toInt throws on a non-numeric id instead of reaching the warning.
                    val callId = data.getString("call_id")?.toInt() ?: run {
                        Logger3.logWarning("call_id doesn't exists in push data")
                        return true
                    }
                    broadcast.putExtra("callId", callId)
                    Logger3.logDebug("Redirecting transfer call notification [%d]", callId)
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(broadcast)
                    return true
                }
                Broadcasts.sendCallPush(appContext, data)
                return true
            }
            if (data.containsKey("chat_id")) {
                Broadcasts.sendChatPush(appContext, data)
                return true
            }
            Logger3.logWarning("Unknown communication type for transferred notification")
            return true
        }
        // Barge mirrors the transferred branch for calls, but toIntOrNull turns a non-numeric id
        // into the warning path, and a payload without call_id returns true with nothing sent.
        if (notiType == "barge") {
            val broadcast = Intent().also {
                it.action = "barge"
            }
            if (data.containsKey("call_id")) {
                val callType = data.getString("call_type") ?: run {
                    Logger3.logWarning("call_type doesn't exist")
                    return true
                }
                if (callType == "InAppIvrCall") {
                    val callId = data.getString("call_id")?.toIntOrNull() ?: run {
                        Logger3.logWarning("call_id doesn't exists in push data")
                        return true
                    }
                    broadcast.putExtra("callId", callId)
                    Logger3.logDebug("Redirecting barge call notification [%d]", callId)
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(broadcast)
                    return true
                }
                Broadcasts.sendCallPush(appContext, data)
                return true
            }
            return true
        }
        // A "test" push only runs pushRouter.configure.
        if (notiType == "test") {
            pushRouter.configure()
            return true
        }
        // Unrecognized types are left for other handlers.
        return false
    }
}

package co.lorbemex.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives call push broadcasts and dispatches them to [listener] according to their
 * `ujet_noti_type` (or `noti_type`) field.
 */
internal class CallPushHandler {

    val pushReceiver = CallPushReceiver()

    /**
     * When null, pushes are still parsed but then discarded.
     */
    var listener: CallPushListener? = null

    inner class CallPushReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras ?: return

            // "ujet_noti_type" wins whenever it is present. Otherwise "noti_type" is read.
            val notiTypeKey = if (extras.getString("ujet_noti_type") != null) "ujet_noti_type" else "noti_type"
            val type = extras.getString(notiTypeKey)

            // A push with neither key is logged and dropped.
            if (type == null) {
                Logger2.logWarning("Invalid call push: %s", intent)
                return
            }

            when {
                "connect_call" == type -> {
                    // Connect to call
                    val callId = BundleUtils.getInt(extras, "call_id")
                    // A non-positive id is treated as absent.
                    if (callId > 0) {
                        listener?.onCallConnect(callId)
                    } else {
                        Logger2.logWarning("No call id in push %s", type)
                    }
                }
                "participant_left" == type -> {
                    // Participant leave call
                    val callId = BundleUtils.getInt(extras, "call_id")
                    // Only call_id is checked, and participant_id is passed on as read.
                    val participantId = BundleUtils.getInt(extras, "participant_id")
                    if (callId > 0) {
                        listener?.onParticipantLeft(callId, participantId, extras.getString("message"))
                    } else {
                        Logger2.logWarning("No call id in push %s", type)
                    }
                }
                "transferred" == type -> {
                    // Call transferred
                    val callId = BundleUtils.getInt(extras, "call_id")
                    if (callId > 0) {
                        listener?.onTransferred(callId, extras.getString("message"))
                    } else {
                        Logger2.logWarning("No call id in push %s", type)
                    }
                }
                // Exact types are matched before the prefix branches. "connect_call" does not
                // start with "call_", so it never reaches the status branch.
                type.startsWith("request_") -> {
                    val commId = BundleUtils.getInt(extras, "comm_id")
                    val actionId = BundleUtils.getInt(extras, "smart_action_id")

                    // Returns null for request names it does not know, and such pushes are only
                    // logged.
                    val requestType = RequestType.fromRequestName(type)
                    if (commId > 0 && requestType != null) {
                        listener?.onSmartActionRequest(commId, actionId, requestType, extras.getString("message"))
                    } else {
                        Logger2.logWarning("No call id or smart action type in push %s", type)
                    }

                }
                // Any other type starting with "call_" is treated as a status change.
                type.startsWith("call_") -> {
                    val callId = BundleUtils.getInt(extras, "call_id")
                    // Example: "call_ended" yields "ended". A bare "call_" yields an empty string.
                    val statusString = type.substring(5) // "call_".length
                    val status = CallStatus.fromValue(statusString)

                    if (callId > 0 && status != null) {
                        listener?.onCallStatusChanged(callId, status)
                    } else {
                        Logger2.logWarning("No call id or status in push %s", type)
                    }
                }
                "barge" == type -> {
                    // Barge into the current call
                    val callId = extras.getString("call_id")
                    if (callId != null) {
                        val bargeCallId = callId.toIntOrNull() ?: 0
                        if (bargeCallId > 0) {
                            listener?.onBargeIn(bargeCallId, extras.getString("message"))
                        } else {
                            Logger2.logWarning("No call id in push %s", type)
                        }
                    }
                }
                else -> Logger2.logWarning("Unknown call push type: %s", type)
            }

        }

    }

    /**
     * Every method receives ids that have already passed the positivity check for their push type.
     */
    interface CallPushListener {

        /**
         * This is called when a `connect_call` push is received
         *
         * @param callId
         * an id of a connecting call
         */
        fun onCallConnect(callId: Int)

        /**
         * This is called when a participant has left the call
         *
         * @param callId
         * an id of a call
         * @param participantId
         * an id of a participant who has left
         * @param message
         * a message describing this push
         */
        fun onParticipantLeft(callId: Int, participantId: Int, message: String?)

        /**
         * This is called when a `barge` push is received
         *
         * @param callId
         * an id of a call
         * @param message
         * a message describing this push
         */
        fun onBargeIn(callId: Int, message: String?)

        /**
         * This is called when a `transferred` push is received
         *
         * @param callId
         * an id of a call
         * @param message
         * a message describing this push
         */
        fun onTransferred(callId: Int, message: String?)

        /**
         * This is called when one of *Request* pushes are received
         *
         * @param commId
         * Id of the communication associated with this push
         * @param smartActionId
         * Id of the smart action associated with this push
         * @param requestType
         * Request type received in a push
         * @param message
         * Message describing request
         */
        fun onSmartActionRequest(commId: Int, smartActionId: Int, requestType: RequestType, message: String?)

        /**
         * This is called when a call status changed
         *
         * @param callId
         * an id of a call
         * @param status
         * a new call status. @see CallStatus
         */
        fun onCallStatusChanged(callId: Int, status: CallStatus)
    }

}

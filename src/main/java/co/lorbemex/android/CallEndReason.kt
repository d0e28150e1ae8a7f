package co.lorbemex.android

/**
 * Why a call ended, as the call's fail_reason names it. VoIP provider errors carry codes in the
 * 41001-44003 range, which the call service reports as VoIP connection errors.
 */
enum class CallEndReason(val value: String, val code: Int) {
    EndUserCanceled("end_user_canceled", 0),
    EndUserAbandoned("end_user_abandoned", 0),
    EndUserRejected("end_user_rejected", 0),
    EndUserPhoneDenied("end_user_phone_denied", 0),
    VoipTwilioError("voip_twilio_error", 41001),
    VoipNexmoError("voip_nexmo_error", 42001);

    companion object {
        /**
         * Null for a null or unknown value.
         */
        @JvmStatic
        fun fromValue(value: String?): CallEndReason? = values().firstOrNull { it.value == value }
    }
}

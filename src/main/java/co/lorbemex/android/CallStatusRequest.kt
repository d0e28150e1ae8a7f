/*
 * Request body for reporting a call's state. It serializes as "call" holding "status",
 * "fail_reason" and "fail_details".
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * The no-argument constructors leave every field null. The secondary constructors fill them in.
 */
class CallStatusRequest() {

    @SerializedName("call")
    private var call: CallStatusBody? = null

    constructor(state: CallState, endReason: CallEndReason?, failDetails: String?) : this() {
        call = CallStatusBody(state, endReason, failDetails)
    }

    class CallStatusBody() {
        @SerializedName("status")
        private var status: String? = null

        @SerializedName("fail_reason")
        private var failReason: String? = null

        @SerializedName("fail_details")
        private var failDetails: String? = null

        constructor(state: CallState, failReason: CallEndReason?, failDetails: String?): this() {
            status = state.value
            // A null endReason leaves fail_reason null. The status is always taken from
            // state.value.
            this.failReason = failReason?.value
            this.failDetails = failDetails
        }
    }
}

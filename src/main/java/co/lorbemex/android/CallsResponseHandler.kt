/*
 * Handles the list of a user's calls by setting every returned call to Failed through the
 * repository, with each update reported to a collector built with the call count. A failed request
 * or a non-200 status goes straight to onTaskFailure.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback

internal class CallsResponseHandler(
    private val repository: ApiProvider,
    private val callback: TaskCallback<Array<Call>>
) : ResultHandler<Array<Call>> {

    override fun onFailure(request: Request, throwable: Throwable) {
        callback.onTaskFailure()
    }

    override fun onResponse(request: Request, response: ApiResponse<Array<Call>>) {
        if (response.statusCode == 200) {
            val calls = response.body
            // A null or empty body succeeds at once with an empty array and sends no updates.
            if (calls.isNullOrEmpty()) {
                callback.onTaskSuccess(emptyArray())
            } else {
                val collector = CanceledCallsCallback(callback, calls.size)
                for (call in calls) {
                    // Calls still left pending are marked as failed
                    var callEndReason: CallEndReason? = null
                    var reason: String? = null
                    // A null status counts as not pending. A scheduled pending call ends as
                    // EndUserCanceled and any other pending call as EndUserAbandoned; a call that
                    // isn't pending is still set to Failed, with a null end reason and a null
                    // reason.
                    if (call.callStatus?.isPending == true) {
                        callEndReason = if (call.callStatus?.isScheduled == true) {
                            CallEndReason.EndUserCanceled
                        } else {
                            CallEndReason.EndUserAbandoned
                        }
                        reason = "Previous call doesn't exist in Android SDK"
                    }
                    repository.updateCallStatus(
                        call.id,
                        CallStatus.Failed,
                        callEndReason,
                        reason,
                        @Suppress("UNCHECKED_CAST") (CollectorCallback(collector) as TaskCallback<Call2>))
                }
            }
        } else {
            callback.onTaskFailure()
        }
    }
}

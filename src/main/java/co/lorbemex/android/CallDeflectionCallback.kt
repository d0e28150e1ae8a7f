/*
 * Handles the backend reply for a call's deflection options. It shows the options on the
 * presenter's view only when the reply is HTTP 200, the view is attached, and the body has an
 * enabled channel.
 */
package co.lorbemex.android

import co.lorbemex.android.data.model.CallDeflection
import java.net.HttpURLConnection

/**
 * Callback for fetching call deflection info from the backend
 */
internal class CallDeflectionCallback(@JvmField val presenter: CallPresenter, @JvmField val callId: Int) : ResponseCallback<CallDeflection> {

    override fun onFailure(httpRequest: HttpRequest, throwable: Throwable) {
        Logger.logError(throwable, "Failed to get the call deflection")
    }

    override fun onResponse(
        httpRequest: HttpRequest,
        response: HttpResult<CallDeflection>
    ) {
        // A non-200 status or a detached view drops the reply without logging.
        if (response.statusCode != HttpURLConnection.HTTP_OK || !presenter.view.isAttached) {
            return
        }
        val deflection = response.body
        // A missing body and a body with no enabled channel are treated the same way: they are
        // logged at debug level and nothing is shown.
        if (deflection == null || !deflection.hasEnabledChannel()) {
            Logger.logDebug("No deflections for long waiting call")
            return
        }
        if (presenter.view.isAttached) {
            presenter.view.showCallDeflection(callId, response.body!!)
        }
    }
}

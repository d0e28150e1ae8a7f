/*
 * Adapts an HTTP response callback to a TaskCallback. Status 200 or 201 passes the body to
 * onTaskSuccess, and any other status or a failed request calls onTaskFailure with no detail.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback
import java.net.HttpURLConnection

class TaskCallbackAdapter<T>(private val callback: TaskCallback<T>) :
    ResponseCallback<T> {
    public override fun onRequestSuccess(httpRequest: HttpRequest, response: HttpResult<T>) {
        val statusCode = response.statusCode
        if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) {
            callback.onTaskSuccess(response.body)
        } else {
            callback.onTaskFailure()
        }
    }

    public override fun onRequestFailed(httpRequest: HttpRequest, throwable: Throwable) {
        callback.onTaskFailure()
    }
}

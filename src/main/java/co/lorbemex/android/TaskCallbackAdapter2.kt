/*
 * Bridges an HTTP media upload result to a TaskCallback. Only status 200 passes the body to
 * onTaskSuccess. Other statuses and transport errors become onTaskFailure with no detail.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback
import java.net.HttpURLConnection

/**
 * Adapts the [TaskCallback] to [ResponseCallback].
 */
class TaskCallbackAdapter2(
    @JvmField val callback: TaskCallback<Array<UploadedMedia>>
) : ResponseCallback<Array<UploadedMedia>> {

    override fun onFailure(httpRequest: HttpRequest, throwable: Throwable) =
        callback.onTaskFailure()

    override fun onResponse(
        httpRequest: HttpRequest,
        response: HttpResult<Array<UploadedMedia>>
    ) {
        if (response.statusCode == HttpURLConnection.HTTP_OK) {
            callback.onTaskSuccess(response.body)
        } else {
            callback.onTaskFailure()
        }
    }
}

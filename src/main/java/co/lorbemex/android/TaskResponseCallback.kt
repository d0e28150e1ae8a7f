/*
 * Turns an upload reply into a task result: only status 200 succeeds, passing the body on even
 * when it is null; other codes and transport failures report failure.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback

internal class TaskResponseCallback(private val callback: TaskCallback<UploadedMedia?>) : ResultHandler<UploadedMedia> {
    override fun onFailure(httpRequest: Request, throwable: Throwable) {
        callback.onTaskFailure()
    }

    override fun onResponse(httpRequest: Request, httpResult: HttpResult<UploadedMedia>) {
        if (httpResult.statusCode == 200) {
            callback.onTaskSuccess(httpResult.body)
        } else {
            callback.onTaskFailure()
        }
    }
}

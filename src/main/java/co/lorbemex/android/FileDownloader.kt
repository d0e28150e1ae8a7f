/*
 * Downloads a URL to a file path and reports either the path or a failure to a TaskCallback. An
 * existing non-empty file skips the download entirely.
 */
package co.lorbemex.android

import android.os.Handler
import android.os.Looper

import co.lorbemex.android.common.TaskCallback

import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

internal object FileDownloader {

    fun download(url: String?, path: String, timeout: Int, callback: TaskCallback<String>) {
        val file = File(path)
        // The cache hit and the null-URL case report synchronously on the caller's thread; only
        // the network path reports later.
        if (file.isFile && file.exists() && file.length() > 0L) {
            callback.onTaskSuccess(path)
            return
        }

        if (url == null) {
            callback.onTaskFailure()
            return
        }

        val requestBuilder = HttpRequest.RequestBuilder(url, null, HttpMethod.Get)
            .apply {
                this.timeout = timeout
            }
        val request = requestBuilder.build()

        val httpCallback = object : HttpCallback {

            override fun onResponse(request: Request, response: HttpResponse) {
                val statusCode = response.statusCode
                if (statusCode == 200) {
                    val inputStream = response.inputStream
                    try {
                        FileUtils.copyToFile(inputStream, file)

                        // Both success and failure are posted to the main looper, so the callback
                        // runs on the main thread whatever thread the HTTP callback uses.
                        Handler(Looper.getMainLooper()).post(TaskSuccessRunnable(callback, path))
                    } catch (e: Exception) {
                        Logger.logWarning(e, "Failed to write file %s", path)

                        notifyFailure()
                    } finally {
                        // The response stream is closed whether the copy succeeds or throws.
                        IoUtils.close(inputStream)
                    }
                } else {
                    Logger.logWarning("Failed to download %s with code %d", url, statusCode)

                    notifyFailure()
                }
            }

            override fun onFailure(request: Request, exception: IOException) {
                Logger.logWarning(exception, "Failed to download %s", url)

                notifyFailure()
            }

            private fun notifyFailure() {
                Handler(Looper.getMainLooper()).post { callback.onTaskFailure() }
            }

        }

        val task = HttpRequestTask(request, true, httpCallback)
        // Each download gets a new single-thread executor. Calling shutdown right after execute
        // still lets the submitted task run to the end, and then the thread ends.
        with(Executors.newSingleThreadExecutor()) {
            execute(task)

            shutdown()
        }
    }

}

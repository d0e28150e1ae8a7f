/*
 * SettingsRepository that loads company settings with a GET on "company" and passes the outcome to
 * a ResultCallback. Every failure path ends in onEmpty, so the caller gets either onResult or
 * onEmpty.
 */
package co.lorbemex.android

import java.lang.ref.WeakReference

class CompanyFetcher(private val client: ApiProvider) : SettingsRepository {

    override fun saveSettings(settings: CompanySettings) {

    }

    override fun requestSettings(callback: ResultCallback<CompanySettings>) {
        val companyCallback = CompanyCallback(callback)
        // The client must be a UjetApi, otherwise this cast throws ClassCastException.
        val apiManager = client as UjetApi
        val request = Request.Builder(apiManager.baseUrl, "company", HttpMethod.Get).build()
        apiManager.apiRunner.enqueue(request, CompanySettings::class.java, companyCallback)
    }

    companion object {
        var instanceRef: WeakReference<CompanyFetcher>? = null
    }

    private class CompanyCallback constructor(private val callback: ResultCallback<CompanySettings>)
        : ResponseCallback<CompanySettings> {
        override fun onFailure(request: Request, error: Throwable) {
            callback.onEmpty()
            Logger3.logError(error, "Failed to get the company from the server")
        }

        /**
         * Only a 200 with a non-null body reaches onResult. A 200 without a body, or any other
         * status code, calls onEmpty, and other codes are also logged with the error body.
         */
        override fun onResponse(
            request: Request,
            response: HttpResponse2<CompanySettings>
        ) {
            when (response.statusCode) {
                200 -> {
                    response.body?.let { callback.onResult(it) }
                        ?: run {
                            callback.onEmpty()
                        }
                }
                else -> {
                    Logger3.logWarning("Not expected response code: %d, message: %s",
                        response.statusCode, response.errorBody)
                    callback.onEmpty()
                }
            }
        }
    }
}

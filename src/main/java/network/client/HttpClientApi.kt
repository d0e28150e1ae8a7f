package network.client

import app.network.HeaderStore
import network.model.ApiRequest
import network.model.ApiResponse

/**
 * The secure-fields HTTP client: sends requests, with the stored headers, to the vault host.
 */
internal interface HttpClientApi {
    val tempStore: HeaderStore
    fun send(request: ApiRequest, callback: ((ApiResponse) -> Unit)?)
    fun cancelAll()
    fun setBaseUrl(url: String?)
}

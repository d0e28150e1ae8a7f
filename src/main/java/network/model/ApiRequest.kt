package network.model

import app.network.ContentType
import network.http.HttpMethod

/**
 * One request to the vault host; timeout is in milliseconds.
 */
internal data class ApiRequest(
    val url: String,
    val method: HttpMethod,
    val headers: Map<String, String>?,
    val data: Any?,
    val contentType: ContentType,
    val timeout: Long,
    val tokenizationEnabled: Boolean,
)

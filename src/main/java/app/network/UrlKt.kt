package app.network

import java.net.URI

/**
 * True for an absolute http or https URL with a host.
 */
internal fun isValidUrl(url: String?): Boolean =
    runCatching { URI(url) }.getOrNull()?.let { it.scheme in setOf("http", "https") && !it.host.isNullOrEmpty() } ?: false

/**
 * The bare host of a base URL: scheme, path and a trailing slash are dropped.
 */
internal fun String.normalize(): String =
    trim().substringAfter("://").substringBefore('/').substringBefore('?')

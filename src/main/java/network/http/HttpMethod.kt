package network.http

/**
 * HTTP methods; name is the verb sent on the wire. GET carries no body.
 */
enum class HttpMethod {
    GET,
    POST,
}

package co.lorbemex.android

/**
 * A request is an [HttpRequest]; the SDK names it both ways.
 */
typealias Request = HttpRequest

package co.lorbemex.android

/**
 * The typed result of an API request is an [HttpResponse2]; the SDK names it both ways.
 */
typealias ApiResponse<T> = HttpResponse2<T>

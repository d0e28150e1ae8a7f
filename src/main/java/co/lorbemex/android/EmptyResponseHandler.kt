/*
 * Result handler that ignores responses and failures; subclasses may override onResponse but not
 * onFailure.
 */
package co.lorbemex.android

open class EmptyResponseHandler<T> : ResultHandler<T> {
    override fun onResponse(httpRequest: Request, response: HttpResponse2<T>) {
        // Do nothing
    }

    final override fun onFailure(httpRequest: Request, throwable: Throwable) {
        // Do nothing
    }
}

/*
 * Pairs an exception with the key "exception_object" for a property map.
 */
package app.tracing3

fun GlobalTracer.toExceptionPair(e: Exception): Pair<String, Exception> {
    return "exception_object" to e
}

/*
 * Marker type for callbacks built by the promise mapping helpers.
 */
package react.promise

interface PromiseCallbackWithDefaults<T> : PromiseCallback<T>

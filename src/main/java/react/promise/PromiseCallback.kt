package react.promise

interface PromiseCallback<T> {

    fun resolve(value: T)

    fun reject(code: String?, message: String?) {
        reject(code, message, null)
    }

    /**
     * Implementers supply only resolve and this overload; the others funnel here.
     */
    fun reject(code: String?, message: String?, throwable: Throwable?)
    fun reject(throwable: Throwable?) {
        reject(null, null, throwable)
    }
}

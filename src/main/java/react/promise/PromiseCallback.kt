/*
 * Callback contract for settling a JS promise with a value or failure; the shorter reject
 * overloads both funnel into the three-argument form.
 */
package react.promise

import com.mirobex.reactnative.shared.NativeModuleException

interface PromiseCallback<T> {

    fun resolve(value: T)

    fun reject(code: String?, message: String?) {
        reject(code, message, null)
    }

    fun reject(code: String?, message: String?, throwable: Throwable?)
    /** A NativeModuleException's code reaches JS as the rejection's code. */
    fun reject(throwable: Throwable?) {
        reject((throwable as? NativeModuleException)?.code, null, throwable)
    }
}

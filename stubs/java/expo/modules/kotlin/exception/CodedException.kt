// Stand-in for expo-modules-core's CodedException (Expo modules are not served): the code is what
// the JS caller's rejected promise carries.
package expo.modules.kotlin.exception

open class CodedException(val code: String, message: String?, cause: Throwable?) : Exception(message, cause)

/*
 * Bad-input exception for maps from JavaScript; the factory builds the standard missing-key
 * message.
 */
package com.mirobex.reactnative.shared

class BadInputDataException(
    code: String,
    message: String?
) : NativeModuleException(code, message) {

    companion object {
        fun createMissingKeyException(key: String, code: String): BadInputDataException {
            return BadInputDataException(code, "Required key=$key is null")
        }
    }
}

/*
 * Base exception whose code travels alongside the standard message.
 */
package com.mirobex.reactnative.shared

open class NativeModuleException(val code: String, message: String?) : Exception(message)

package com.twilio.conversations.util

import kotlin.reflect.KClass

/** A logger named after the class it logs for. */
class Logger private constructor(val tag: String) {
    companion object {
        fun getLogger(kClass: KClass<*>): Logger = Logger(kClass.java.simpleName)
    }
}

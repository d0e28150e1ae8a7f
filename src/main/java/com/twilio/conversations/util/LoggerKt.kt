/*
 * Gives any object a logger property, obtained from Logger.getLogger using the receiver's runtime
 * class.
 */
package com.twilio.conversations.util

val Any.logger: Logger
    get() = Logger.getLogger(this::class)

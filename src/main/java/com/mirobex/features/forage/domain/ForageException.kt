/*
 * Defines an exception that carries a string code alongside its message.
 */
package com.mirobex.features.forage.domain

class ForageException(val code: String, message: String) : Exception(message)

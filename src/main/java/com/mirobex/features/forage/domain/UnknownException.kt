package com.mirobex.features.forage.domain

/**
 * An EBT API failure that carries no error body, or a call that threw.
 */
class UnknownException(message: String?) : Exception(message)

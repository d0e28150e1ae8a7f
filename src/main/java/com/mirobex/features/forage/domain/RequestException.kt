package com.mirobex.features.forage.domain

/**
 * An EBT API error without an error code; code carries the error's details instead.
 */
class RequestException(message: String, val code: String) : Exception(message)

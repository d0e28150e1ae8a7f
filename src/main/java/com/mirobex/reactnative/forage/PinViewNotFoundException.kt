/*
 * Signals that the Forage PIN text input view wasn't found.
 */
package com.mirobex.reactnative.forage

class PinViewNotFoundException : Exception("Couldn't find Forage's PIN Text Input view")

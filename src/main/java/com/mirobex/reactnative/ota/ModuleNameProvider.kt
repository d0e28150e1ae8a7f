package com.mirobex.reactnative.ota

/**
 * Gives implementers a shared default moduleName through a default getter.
 */
interface ModuleNameProvider {
    val moduleName get() = "OverAirUpdatesModule"
}

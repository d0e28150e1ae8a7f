/*
 * Supplies a default module name that implementers may override.
 */
package com.mirobex.reactnative.belvinor

interface ModuleNameProvider {
    val moduleName: String
        get() = "BelviNorModule"
}

/*
 * Supplies the fixed module name that the ad support bridge uses.
 */
package com.mirobex.reactnative.advertising

interface ModuleNameProvider {
    val moduleName: String
        get() = "AdSupportModule"
}

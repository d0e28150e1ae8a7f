/*
 * Supplies the default module name "AppGeneralModule" to any class that implements it.
 */
package com.mirobex.reactnative.appgeneral

interface AppGeneralModuleSpec {

    val moduleName: String
        get() = "AppGeneralModule"
}

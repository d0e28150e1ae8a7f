/*
 * Supplies the React module name "AppUpdatesModule" as a default property, which the delegate uses
 * for getName and for its error reporting.
 */
package com.mirobex.reactnative.appupdates

interface AppUpdatesModuleSpec {

    val moduleName: String
        get() = "AppUpdatesModule"

}

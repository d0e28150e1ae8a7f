/*
 * Default module name, shared by the delegate's getName and its error reports.
 */
package com.mirobex.reactnative.gdpr

interface ConsentModuleSpec {
    val moduleName: String
        get() = "ConsentModule"
}

/*
 * Supplies a default module name string that implementers inherit unless they override it.
 */
package com.mirobex.reactnative.forage

interface ForageModuleNames { val moduleName: String get() = "ForageModule" }

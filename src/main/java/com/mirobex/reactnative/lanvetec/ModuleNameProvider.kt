/*
 * Gives a default module name to every type that implements this interface.
 */
package com.mirobex.reactnative.lanvetec

interface ModuleNameProvider {
  val moduleName: String
  get() = "LanvetecModule"
}

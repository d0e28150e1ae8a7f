/*
 * Supplies the bridge module name, PaymentsModule, as a default that implementers may override.
 */
package com.mirobex.reactnative.payments

public interface PaymentsModuleDefinition {
  public fun getModuleName(): String = "PaymentsModule"
}

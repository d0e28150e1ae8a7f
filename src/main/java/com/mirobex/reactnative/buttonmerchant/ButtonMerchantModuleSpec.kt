/*
 * Supplies the module name that ButtonMerchantModuleDelegate's getName returns.
 */
package com.mirobex.reactnative.buttonmerchant

interface ButtonMerchantModuleSpec {
    fun getModuleName(): String = "ButtonMerchantModule"

}

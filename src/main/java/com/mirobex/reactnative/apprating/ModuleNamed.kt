/*
 * Gives implementers a shared default module name, the same one the annotation uses.
 */
package com.mirobex.reactnative.apprating

interface ModuleNamed {
	val moduleName: String
		get() = "StoreReviewModule"
}

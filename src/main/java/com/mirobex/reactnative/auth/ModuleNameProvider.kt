package com.mirobex.reactnative.auth

interface ModuleNameProvider {

    /**
     * Set to the `name` exported by this module.
     */
    val moduleName: String
        get() = MODULE_NAME

    companion object {
        const val MODULE_NAME = "AuthModule"
    }
}

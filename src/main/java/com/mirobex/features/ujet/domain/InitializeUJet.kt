/*
 * Passes the application to Ujet.init and can be called directly or invoked as a function.
 */
package com.mirobex.features.ujet.domain

import android.app.Application
import co.lorbemex.android.Ujet

class InitializeUJet {
    fun execute(application: Application) {
        Ujet.init(application)
    }

    operator fun invoke(application: Application) = execute(application)
}

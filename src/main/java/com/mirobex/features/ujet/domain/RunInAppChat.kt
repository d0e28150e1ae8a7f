/*
 * Starts UJet in-app chat. It first stores the chat data through SetUJetPropertiesInMemory and
 * sets any preferred language as the default. It then starts chat with the splash screen skipped
 * and the menu key set when one is present.
 */
package com.mirobex.features.ujet.domain

import co.lorbemex.android.Ujet
import co.lorbemex.android.UjetOption
import co.lorbemex.android.UjetStartOptions

class RunInAppChat(private val setUJetPropertiesInMemory: SetUJetPropertiesInMemory) {

    fun execute(ujetData: UJetData) {
        setUJetPropertiesInMemory.execute(ujetData)

        ujetData.preferredLanguage?.let {
            val ujetOptions = UjetOption.Builder()
                .setDefaultLanguage(it)
                .build()
            Ujet.setOptions(ujetOptions)
        }

        val ujetStartOptions = UjetStartOptions.Builder().apply {
            ujetData.menuKey?.let { setMenuKey(it) }
        }
            .setSkipSplashEnabled(true)
            .build()
        Ujet.start(ujetStartOptions)
    }
}

/*
 * Lets androidx.startup register the process-wide watcher at app startup. It needs no other
 * initializers first.
 */
package com.mirobex.shared.arch.watcher

import android.content.Context
import androidx.startup.Initializer

class AppStateWatcherInitializer : Initializer<AppStateWatcher> {
    override fun create(context: Context): AppStateWatcher = AppStateWatcher.apply { register() }

    override fun dependencies(): List<Class<out Initializer<*>>> = mutableListOf()
}

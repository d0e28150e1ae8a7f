package app.coroutines

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import scope.ScopeProvider

/**
 * The application's own scope; it lives as long as the process.
 */
val Context.applicationScope: CoroutineScope
    get() = (applicationContext as ScopeProvider).scope

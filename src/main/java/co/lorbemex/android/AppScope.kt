package co.lorbemex.android

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The SDK's process-wide coroutine scope (main thread), for work that outlives a screen.
 */
internal object AppScope {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
}

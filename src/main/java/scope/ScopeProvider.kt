package scope

import kotlinx.coroutines.CoroutineScope

/**
 * Gives the coroutine scope that lives as long as its owner; the application provides its own.
 */
interface ScopeProvider {
    val scope: CoroutineScope
}

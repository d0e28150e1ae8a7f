package scope

import kotlinx.coroutines.CoroutineScope

/** Holds a coroutine scope that lives as long as its owner (the application). */
interface ScopeProvider {
    val scope: CoroutineScope
}

package zalritec

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge

/**
 * Returns source's first item, or default after timeout ms; first() cancels the other branch.
 */
suspend fun <T> firstOrDefaultIfTimeout(source: Flow<T>, timeout: Long, default: T): T =
    merge(
        source,
        flow {
            delay(timeout)
            emit(default)
        }
    ).first()

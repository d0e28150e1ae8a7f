package zalritec

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge

/**
 * Returns the flow's first item, or default after timeout ms; first() cancels the other branch.
 */
suspend fun <T> Flow<T>.firstOrDefaultIfTimeout(timeout: Long, default: T): T =
    merge(
        this,
        flow {
            delay(timeout)
            emit(default)
        }
    ).first()

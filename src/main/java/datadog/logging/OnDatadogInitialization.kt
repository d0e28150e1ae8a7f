/*
 * Suspends the caller until the Datadog SDK reports that it is initialized, then runs the given
 * callback in the caller's context.
 */
package datadog.logging

import com.datadog.android.Datadog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class OnDatadogInitialization {
    suspend fun execute(
        dispatcher: CoroutineDispatcher,
        func: () -> Unit
    ) {
        // Polls the SDK every 250 ms and resumes once it reports being initialized
        flow {
            // The checks run on the given dispatcher. first returns at the earliest true value, so
            // if the SDK never initializes, func is never called.
            emit(Datadog.isInitialized())
            while (!Datadog.isInitialized()) {
                delay(250L)
                emit(Datadog.isInitialized())
            }
        }.flowOn(dispatcher).first { status -> status }

        func()
    }
}

/*
 * Turns WorkManager worker results and app update states into log text and tracing attributes.
 */
package workinfo

import androidx.work.ListenableWorker
import app.tracing3.GlobalTracer
import app.tracing3.toExceptionPair
import app.update.Failure
import app.update.Idle
import app.update.UpdateInfo
import app.update.UpdateState
import app.update.toMap

// ===== Работа с Result =====

fun ListenableWorker.Result.logMessage(): String = when (this) {
    is ListenableWorker.Result.Retry -> "retry"
    is ListenableWorker.Result.Failure -> "failure"
    is ListenableWorker.Result.Success -> "success"
    else -> ""
}

/**
 * The when has no else branch, so the compiler requires these three cases to cover every
 * UpdateState.
 */
fun UpdateState.logMessage(): String = when (this) {
    Idle -> "finished: no updates available"
    is Failure -> "finished with failure: ${exception.message}"
    is UpdateInfo -> "finished successfully"
}

/**
 * For example, an UpdateInfo whose manifest map holds key id gives result.manifest.id and
 * result.isNew=true. A null state falls to else and gives an empty list.
 */
fun finishedDetails(state: UpdateState?): List<Pair<String, Any?>> =
    when (state) {
        is Failure -> listOf(GlobalTracer.toExceptionPair(state.exception))
        is UpdateInfo -> {
            val m = state.manifest.manifestString.toMap()
            m.map { (k, v) -> "result.manifest.$k" to v } + listOf("result.isNew" to true)
        }

        Idle -> listOf("result.isNew" to false)
        else -> emptyList()
    }

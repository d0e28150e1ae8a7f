/*
 * Reports each stage of a background update through the analytics report function, wrapping it in
 * the matching BackgroundUpdateResult event with its default name.
 */
package app.backgroundupdate

import analytics.report

object BackgroundUpdateEvents {
    fun reportSuccess(didUpdate: Boolean) = report(BackgroundUpdateResult.Success(didUpdate = didUpdate))

    fun reportFailure(errorMessage: String?) = report(BackgroundUpdateResult.Failure(errorMessage = errorMessage))

    fun reportStarted() = report(BackgroundUpdateResult.Started())

    fun reportScheduled() = report(BackgroundUpdateResult.Scheduled())
}

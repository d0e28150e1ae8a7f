/*
 * Handles the end user's actions on a scheduled call: cancelling it, refreshing it and showing its
 * summary on the CallActivity. The stored call in LocalRepository is the shared state. cancel and
 * clearAndRestart clear it together with the preferred VoIP provider, while reschedule fetches the
 * call again through CallStatusCallback. The view is updated only while it reports isAttached.
 */
package co.lorbemex.android

import android.content.Context
import co.lorbemex.android.common.TaskCallback
import co.lorbemex.android.commons.util.TimeUtil
import co.lorbemex.android.data.LocalRepository
import java.util.Date

internal class ScheduledCallManager constructor(
    val context: Context,
    val view: CallActivity,
    val localRepository: LocalRepository,
    private val apiManager: UjetApi
) {
    private var canceling = false

    fun cancel() {
        if (canceling) {
            Logger.logDebug("Already canceling")
            return
        }

        // The flag is only ever set here, so each instance sends at most one cancel request, and
        // later calls just log.
        canceling = true
        Logger.logDebug("cancel call")

        val call = localRepository.call
        if (call == null) {
            clearAndRestart()
            return
        }
        // Local state is cleared whether the server update succeeds or fails.
        apiManager.updateCallStatus(
            call.id, CallStatus.Failed, CallEndReason.EndUserCanceled,
            "The scheduled call is canceled by end user", object : TaskCallback<Call2> {
                override fun onTaskSuccess(result: Call2) {
                    clearAndRestart()
                }

                override fun onTaskFailure() {
                    clearAndRestart()
                }
            })
    }

    fun clearAndRestart() {
        Logger.logDebug("clear and restart")
        localRepository.call = null
        localRepository.preferredVoipProvider = null
        if (view.isAttached) {
            view.showCallScreen()
        }
    }

    fun reschedule() {
        val call = localRepository.call
        if (call == null) {
            // When there is no stored call but an IncomingCallCanceled status is recorded, the
            // call is cleared and only the loading indicator is hidden, instead of returning to
            // the call screen.
            val status = localRepository.getKVS(IncomingCallEvent.IncomingCallCanceled)
            if (status != null) {
                Logger.logDebug("reschedule call")
                localRepository.call = null
                localRepository.preferredVoipProvider = null
                if (view.isAttached) {
                    view.hideLoading()
                }
            } else {
                clearAndRestart()
            }
            return
        }
        // CallStatusCallback is given this manager so that it can act on the fetched call.
        apiManager.getCall(call.id, CallStatusCallback(this))
    }

    companion object {
        fun updateScheduledCallView(scheduledCallManager: ScheduledCallManager) {
            val call = scheduledCallManager.localRepository.call
            val message = scheduledCallManager.context.getString(R.string.ujet_scheduled_call_content)
            // The assigned agent, else the company that calls back (stored, else configured).
            val agentName = call?.agent?.displayName ?: scheduledCallManager.localRepository.company?.name
                ?: ServiceProvider.provideConfiguration().companyName
            val scheduledTime = TimeUtil.parseTime(call?.scheduledAt)
            val time = TimeFormatter.formatTime(scheduledTime)
            val days = TimeFormatter.daysBetween(Date(), scheduledTime)
            // The day count picks the label: 0 gives today, 1 gives tomorrow, a negative count
            // gives an empty string, and 2 or more gives the days string. For example, a count of
            // 3 uses R.string.ujet_time_days.
            val day = if (days == 0) {
                scheduledCallManager.context.resources.getString(R.string.ujet_time_today)
            } else if (days == 1) {
                scheduledCallManager.context.resources.getString(R.string.ujet_time_tomorrow)
            } else if (days <= 1) {
                ""
            } else {
                scheduledCallManager.context.resources.getString(R.string.ujet_time_days)
            }
            // The message takes the agent name, then the time with the day appended.
            val formatted = String.format(message, agentName, time + " " + day)
            // The message and retry button are shown only while the view is attached; otherwise
            // the formatted text is discarded.
            if (scheduledCallManager.view.isAttached) {
                scheduledCallManager.view.showMessage(formatted)
                scheduledCallManager.view.showRetry()
            }
        }
    }
}

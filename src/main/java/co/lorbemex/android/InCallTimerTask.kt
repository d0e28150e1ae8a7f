/*
 * Timer task that switches to the main thread and, if the device is unlocked, cancels and clears
 * the fragment's retry timer and asks the call presenter to show the smart action. While the
 * device is locked it does nothing. A cleared timer means the work was already done.
 */
package co.lorbemex.android

import co.lorbemex.android.app.call.incall.InCallFragment
import java.util.TimerTask

internal class InCallTimerTask(val fragment: InCallFragment) : TimerTask() {
    
    override fun run() {
        MainThread.runOnMainThread(Runnable { checkAndFinish(fragment) })
    }

    companion object {

        private fun checkAndFinish(inCallFragment: InCallFragment) {
            val retryTimer = inCallFragment.retryTimer
            if (retryTimer == null) {
                // The task has already been cancelled, no more action needs to be taken
                return
            }
            if (!inCallFragment.isDeviceLocked) {
                retryTimer.cancel()
                inCallFragment.retryTimer = null
                val call = inCallFragment.callPresenter
                call?.showSmartAction()
            }
        }
    }
}

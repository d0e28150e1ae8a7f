/*
 * Turns an activity-result contract into a suspend call. onCreate registers a launcher whose
 * callback passes each result to the waiting request, and provide launches it and suspends until
 * that result arrives. The provider must observe the activity's lifecycle, because launcher is
 * lateinit and provide before onCreate would throw. onDestroy unregisters the launcher and
 * detaches the observer.
 */
package com.mirobex.shared.resourceprovider

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

open class ResourceProvider<P, R>(
    private val activity: ComponentActivity,
    private val contract: ActivityResultContract<P, R>
) : DefaultLifecycleObserver {

    // Only one launch may be pending at a time
    private val mutex = Mutex()
    private var resultCallback: ((R) -> Unit)? = null
    private lateinit var launcher: ActivityResultLauncher<P>

    suspend fun provide(param: P): R {
        return provide(param, null)
    }

    /**
     * While holding the mutex, the flow sets a callback that sends the result and closes, then
     * launches. Closing clears the callback, and first returns the single value. Any delay runs in
     * onStart, before the launch.
     */
    internal suspend fun provide(param: P, delay: Long?): R {
        return mutex.withLock {
            channelFlow {
                resultCallback = {
                    trySend(it)
                    close()
                }

                launcher.launch(param)

                awaitClose { resultCallback = null }
            }
                .onStart {
                    // Optional wait before the launch
                    if (delay != null) {
                        kotlinx.coroutines.delay(delay)
                    }
                }
                .first()
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        launcher =
            activity.registerForActivityResult(contract) { result ->
                resultCallback?.invoke(result)
            }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        launcher.unregister()
        activity.lifecycle.removeObserver(this)
    }
}

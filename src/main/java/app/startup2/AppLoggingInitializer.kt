/*
 * Sets up logging when the application starts. Logger2 gets its publisher first. A main-thread
 * coroutine then has OnDatadogInitialization run the Datadog logger setup on the default
 * dispatcher. Meanwhile the dispatcher takes the user-id mapper as a subscriber and the logcat and
 * Datadog listeners as raw emitters.
 */
package app.startup2

import android.content.Context
import app.logging.LogDestination
import app.logging.LogDispatcher
import app.logging.LogcatListener
import app.logging.PublishLogEvent
import app.logging2.Logger2
import com.main.mirobex.MiroBexApplication
import datadog.logging.DatadogLogEventListener
import datadog.logging.OnDatadogInitialization
import datadog.logging.UserIdEventMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AppLoggingInitializer(
    val initializer: LogDispatcher,
    val publishLogEvent: PublishLogEvent,
    val logcatLogEventListener: LogcatListener,
    val datadogLogEventDecorator: UserIdEventMapper,
    val datadogLogEventListener: DatadogLogEventListener,
) : MiroBexApplication.ApplicationInitializer {
    /**
     * SupervisorJob keeps a failing child from cancelling the scope. Main.immediate runs the
     * launch at once, without redispatching, when initialize is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val eventDispatcher = OnDatadogInitialization()

    override fun initialize(context: Context) {
        Logger2.setPublisher(publishLogEvent)

        scope.launch {
            eventDispatcher.execute(Dispatchers.Default) {
                datadogLogEventListener.initLogger()
            }
        }

        initializer.subscribe(datadogLogEventDecorator)
        initializer.emitRaw(logcatLogEventListener)
        initializer.emitRaw(datadogLogEventListener, LogDestination.DATADOG)
    }
}

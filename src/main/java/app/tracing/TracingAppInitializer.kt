/*
 * Wires tracing at app start. The performance matcher goes into the Datadog decorator, and the
 * Datadog listener and both decorators are registered with the TracingInitializer. Publisher
 * registration is handed to OnDatadogInitialization to run on the main dispatcher, so nothing is
 * published through GlobalTracer until that block runs.
 */
package app.tracing

import android.content.Context
import app.performance.PerformanceTracesMatcher
import app.tracing.core.TracingInitializer
import app.tracing.publish.TracingPublisher
import app.tracing.datadog.DatadogTracingDecorator
import app.tracing.datadog.DatadogTracingListener
import app.tracing3.GlobalTracer
import com.main.mirobex.MiroBexApplication.ApplicationInitializer
import datadog.logging.OnDatadogInitialization
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tracing.TracingTarget

class TracingAppInitializer(
    private val tracingRequest: TracingPublisher,
    private val initializer: TracingInitializer,
    private val datadogTracingListener: DatadogTracingListener,
    private val datadogTracingDecorator: DatadogTracingDecorator,
    private val performanceTracesMatcher: PerformanceTracesMatcher,
    private val defaultValueDecorator: GlobalAttributeDecorator,
) :
    ApplicationInitializer {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope; Main.immediate starts the
     * launch at once when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val eventFlow = OnDatadogInitialization()
    override fun initialize(context: Context) {
        // The matcher is attached before the decorator is handed to the initializer below.
        datadogTracingDecorator.addMatcher(performanceTracesMatcher)

        initializer.registerListener(datadogTracingListener, TracingTarget.DATADOG)
        initializer.addDecorator(datadogTracingDecorator)
        initializer.addDecorator(defaultValueDecorator)

        scope.launch {
            eventFlow.execute(Dispatchers.Main) {
                GlobalTracer.registerPublisher(tracingRequest)
            }
        }
    }
}

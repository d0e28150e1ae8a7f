/*
 * Sets up app-wide tracking when the application starts. It points the error reporter at the
 * request publisher, logs build info in the background and registers two event decorators with the
 * tracking initializer. It then gives the Datadog decorator three event matchers and registers the
 * Datadog listener under the Datadog source.
 */
package app.tracking

import android.content.Context
import app.backgroundupdate.UpdateEventFilter
import app.payment.events.PaymentEventFilter
import com.main.mirobex.MiroBexApplication
import tracking.BuildInfoTracker
import tracking.DatadogTrackingDecorator
import tracking.DatadogTrackingListener
import analytics.TrackingInitializer
import analytics.TrackingRequestPublisher
import analytics.TrackingSource
import analytics.ErrorReporter
import events.EventDecorator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class InitializeAppTracking(
    private val coroutineScope: CoroutineScope,
    private val initializer: TrackingInitializer,
    private val publishTrackingRequest: TrackingRequestPublisher,
    private val setDatadogRumAttributes: BuildInfoTracker,
    private val datadogTrackingDecorator: DatadogTrackingDecorator,
    private val datadogTrackingListener: DatadogTrackingListener,
    private val paymentTrackingPredicateMatcher: PaymentEventFilter,
    private val gpEventPredicateMatcher: GpEventPredicate,
    private val belviNorTrackingPredicateMatcher: UpdateEventFilter
) : MiroBexApplication.ApplicationInitializer {

    /**
     * Unlike the other collaborators, this decorator is created here rather than injected, so each
     * instance of this class gets its own.
     */
    private val eventMapper: EventDecorator = PlatformVersionProvider()

    override fun initialize(context: Context) {
        ErrorReporter.setPublisher(publishTrackingRequest)

        // The work is launched rather than awaited, so initialize returns before the build info
        // has been logged.
        coroutineScope.launch {
            setDatadogRumAttributes.logBuildInfo()
        }

        initializer.addDecorator(eventMapper)

        initializer.addDecorator(datadogTrackingDecorator)

        // The matchers go onto the same decorator instance that was registered with the
        // initializer just above.
        datadogTrackingDecorator.addMatcher(gpEventPredicateMatcher)
        datadogTrackingDecorator.addMatcher(paymentTrackingPredicateMatcher)
        datadogTrackingDecorator.addMatcher(belviNorTrackingPredicateMatcher)

        initializer.addListener(datadogTrackingListener, TrackingSource.DATADOG)
    }
}

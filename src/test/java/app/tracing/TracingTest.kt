/*
 * Tests that traces recorded through GlobalTracer come out as spans in AndroidTracer.sentSpans.
 * wireTracing shares one config between the bridge and the publisher. The bridge gets a Datadog
 * listener, a matcher-filtered Datadog decorator and a global-attribute decorator. The three tests
 * cover three cases: a coroutine trace whose context carries a result and an exception, a trace
 * whose block throws, and duplicate starts with stray finishes. Each test reads only the spans
 * added after its own baseline.
 */
package app.tracing

import android.app.Application
import android.os.Looper
import app.performance.PerformanceTracesMatcher
import app.tracing.config.TracingConfigFactory
import app.tracing.datadog.DatadogTracingDecoratorFactory
import app.tracing.datadog.DatadogTracingListenerFactory
import app.tracing.publish.TracingBridgeFactory
import app.tracing.publish.TracingPublisher
import app.tracing3.GlobalTracer
import com.datadog.android.rum.GlobalRum
import com.datadog.android.tracing.AndroidTracer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tracing.TracingTarget
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TracingTest {
    // Wired as TracingAppInitializer does with the component's factories; the tracer keeps the
    // first publisher registered in this process.
    private fun wireTracing() {
        val config = TracingConfigFactory.create().get()
        // Giving the bridge a Provider of the same config instance that the publisher receives
        // keeps both working from one configuration.
        val bridge = TracingBridgeFactory.create(Provider { config }).get()
        val decorator = DatadogTracingDecoratorFactory.create().get()
        // Only names this matcher accepts become spans. The first test sends
        // "android.performance.ota.updateDownload" and expects no span for "ui.other".
        decorator.addMatcher(PerformanceTracesMatcher())
        bridge.registerListener(DatadogTracingListenerFactory.create().get(), TracingTarget.DATADOG)
        bridge.addDecorator(decorator)
        bridge.addDecorator(GlobalAttributeDecorator())
        // The first test expects this value as the span's full_version tag.
        GlobalRum.addAttribute("full_version", "9.15.0")
        GlobalTracer.registerPublisher(TracingPublisher(config))
    }

    @Test
    fun performanceTracesBecomeDatadogSpansWithGlobalAttributes() {
        wireTracing()
        // sentSpans is shared by every test in the process, so this count is the baseline.
        val before = AndroidTracer.sentSpans.size

        val result = runBlocking {
            GlobalTracer.instance.traceCoroutine(traceName = "android.performance.ota.updateDownload", scenarios = emptyArray()) { context ->
                context["result"] = "installed"
                // An exception object placed in the trace context should make the span carry error
                // = true, even though the block itself returns normally.
                context["exception_object"] = IllegalStateException("disk full")
                42
            }
        }
        // This name does not match the performance matcher, so it must add no span; the assertion
        // below expects exactly one.
        runBlocking { GlobalTracer.traceCoroutine("ui.other") { 0 } }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(42, result)
        val spans = AndroidTracer.sentSpans.drop(before)
        assertEquals(listOf("android.performance.ota.updateDownload"), spans.map { it.operationName() })
        assertEquals("installed", spans[0].tags()["result"])
        assertEquals("9.15.0", spans[0].tags()["full_version"])
        assertEquals(true, spans[0].tags()["error"])
        // The span must not finish before it started.
        assertTrue(spans[0].finishMicros() >= spans[0].startMicros())
    }

    @Test
    fun aTraceWhoseBlockFailsIsFinishedSoTheNameCanBeTracedAgain() {
        wireTracing()
        val before = AndroidTracer.sentSpans.size

        runCatching {
            // runCatching swallows the block's exception so the test goes on. The trace must still
            // be closed. Otherwise the second start of the same name would be dropped, as a
            // duplicate start is in the last test.
            runBlocking { GlobalTracer.traceCoroutine("t.failing", scenarios = arrayOf(TracingTarget.DATADOG)) { throw IllegalStateException("offline") } }
        }
        runBlocking { GlobalTracer.traceCoroutine("t.failing", scenarios = arrayOf(TracingTarget.DATADOG)) { 0 } }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("t.failing", "t.failing"), AndroidTracer.sentSpans.drop(before).map { it.operationName() })
    }

    @Test
    fun aSecondStartKeepsTheFirstAndAnUnknownFinishIsDropped() {
        wireTracing()
        val before = AndroidTracer.sentSpans.size
        GlobalTracer.startTrace("t.dup", 1_000, emptyMap(), TracingTarget.DATADOG)
        // "t.dup" is already open, so this start is ignored and the start stays at 1_000 ms, which
        // is 1_000_000 µs.
        GlobalTracer.startTrace("t.dup", 5_000, emptyMap(), TracingTarget.DATADOG)
        // No trace named "t.never" was started, so this finish produces no span.
        GlobalTracer.finishTrace("t.never", 9_000, emptyMap())
        // This finish closes the trace at 9_000 ms (9_000_000 µs), and its map becomes the span's
        // tags, giving k = 1.
        GlobalTracer.finishTrace("t.dup", 9_000, mapOf("k" to 1))
        // No "t.dup" trace is open any more, so this finish is dropped and the finish time stays
        // at 9_000_000 µs rather than 9_500_000.
        GlobalTracer.finishTrace("t.dup", 9_500, emptyMap())
        shadowOf(Looper.getMainLooper()).idle()

        val spans = AndroidTracer.sentSpans.drop(before)
        assertEquals(listOf("t.dup"), spans.map { it.operationName() })
        assertEquals(1_000_000L, spans[0].startMicros())
        assertEquals(9_000_000L, spans[0].finishMicros())
        assertEquals(1, spans[0].tags()["k"])
    }
}

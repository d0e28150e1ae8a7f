/*
 * Measures network quality for voice calls and decides whether it is good enough. Three TCP
 * connects to google.com on port 80 run on the executor and add their times to a latency total
 * guarded by `lock`. When a `twilio_call` module is present, a hidden WebView loads a bundled test
 * page and is given a UDP timeout and an ICE token by injected script. It then runs a bandwidth
 * test on Wi-Fi or a UDP test otherwise, and the page reports back through `jsInterface`, which
 * stores the result and runs the pending Runnable. `isQualityAcceptable` compares the stored
 * values with thresholds scaled by a factor, skipping any value still at -1.
 */
package co.lorbemex.android.clean.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.Keep
import co.lorbemex.android.HttpMethod
import co.lorbemex.android.Request
import co.lorbemex.android.TaskCallbackAdapter
import co.lorbemex.android.UjetApi
import co.lorbemex.android.VoipProvidersRequest
import co.lorbemex.android.VoipTokenData
import co.lorbemex.android.WebViewErrorHelper
import co.lorbemex.android.common.TaskCallback
import co.lorbemex.android.logAssert
import co.lorbemex.android.logVerbose
import co.lorbemex.android.logWarning
import co.lorbemex.android.modulemanager.EntryPointFactory
import co.lorbemex.android.modulemanager.common.UjetModule
import co.lorbemex.android.modulemanager.entrypoints.call.CallTransportFactory
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Locale
import java.util.concurrent.Executor

/**
 * Every constructor argument is nullable; each step that needs one returns early without doing
 * anything when it is null.
 */
class VoipAvailability(@JvmField var activity: Activity?,
                       @JvmField var client: UjetApi?,
                       @JvmField var executor: Executor?) {

    @JvmField
    var webView: WebView? = null

    @JvmField
    val lock = Any()

    /**
     * Written from executor threads by `measureGoogleLatency` and read by `isQualityAcceptable`,
     * so both this and `latencySum` are only touched inside `synchronized(lock)`.
     */
    @JvmField
    var latencyCount = 0
    @JvmField
    var latencySum = 0.0
    /**
     * Holds -1 until the page reports a parsed result; `isQualityAcceptable` skips negative values
     * as not measured.
     */
    @JvmField
    var bandwidth = 0.0
    @JvmField
    var udpElapsed = 0.0

    /**
     * Checked once at construction; it decides both whether `runAllTests` starts the WebView tests
     * and whether their results count.
     */
    @JvmField
    var twilioSupported: Boolean = hasTwilioModule()
    @JvmField
    var completed: Boolean = false

    @JvmField
    var listener: FinishedListener? = null

    /**
     * Runs after the field initializers, so `bandwidth` and `udpElapsed` start at -1 rather than
     * 0.0.
     */
    init {
        resetState()
    }

    fun hasTwilioModule(): Boolean {
        val ujetModules = EntryPointFactory.provideEntryPoints(UjetModule::class.java)
        return ujetModules.any { it.moduleName == "twilio_call" }
    }

    /**
     * Clears only measured values and the completion flag; `webView`, `listener` and any pending
     * callback are kept.
     */
    fun resetState() {
        completed = false
        bandwidth = -1.0 // initial value has '-1'
        udpElapsed = -1.0
        synchronized(lock) {
            latencyCount = 0
            latencySum = 0.0
        }
    }

    /**
     * The three latency probes run on the executor and are not awaited. Completion and the
     * listener fire only on the Twilio path, once the page reports the UDP or bandwidth result.
     */
    fun runAllTests() {
        runLatencyTests()

        if (twilioSupported) {
            // Runs network diagnostics by twilio sdk
            checkConnectivity(Runnable {
                completed = true
                listener?.onFinished()
            })
        }
    }

    /**
     * Only the Wi-Fi network's connected state decides the test, so a device on mobile data or any
     * non-Wi-Fi link gets the UDP test.
     */
    fun checkConnectivity(callable: Runnable) {
        activity?.let {
            val connManager = it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

            // Initialize the WebView to run diagnostics on
            initWebView(
                    if (mWifi?.isConnected == true) {
                // Run bandwidth test if on a WiFi connection
                Runnable { testBandwidth(callable) }
            } else {
                // else run UDP connectivity test
                Runnable  { testUdp(callable) }
            })
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initWebView(callable: Runnable) {
        // A WebView that already exists has loaded the page and received the timeout, so the
        // callback runs straight away instead of reloading.
        val context = activity?.applicationContext ?: return
        if (webView != null) {
            callable.run()
            return
        }

        if (WebViewErrorHelper.isWebViewMissing(context)) {
            logWarning("Web view is disabled")
            WebViewErrorHelper.showWebViewError(context)
            return
        }

        webView = WebView(context)
        webView?.let {
            it.settings.javaScriptEnabled = true
            it.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            it.webChromeClient = WebChromeClient()
            it.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    // The UDP timeout is injected after every finished page load and before the
                    // chosen test starts.
                    runUdpTimeoutScript(Runnable { callable.run() })
                }
            }
            it.loadUrl("file:///android_asset/twilio/twilio-network-test.html")
            it.addJavascriptInterface(jsInterface, "ujetAndroid")

            // Zero-by-zero layout params attach the WebView to the activity without making it
            // visible.
            activity?.addContentView(it, ViewGroup.LayoutParams(0, 0))
        }
    }

    fun runUdpTimeoutScript(callable: Runnable) {
        // 15s = 15 * 1000 ms
        val timeout: Long = 15000L
        // Produces the script `window.udp_timeout=15000`; `Locale.ENGLISH` keeps the digits ASCII
        // whatever the device locale.
        evaluateScript(String.format(Locale.ENGLISH, "window.udp_timeout=%d", timeout), callable)
    }

    fun testBandwidth(runnable: Runnable) {
        // Both tests need the ICE token injected into the page first, so the test script runs only
        // from the token callback.
        fetchIceTokens(Runnable {
            runBandwidthScript(runnable)
        })
    }

    fun testUdp(runnable: Runnable) {
        fetchIceTokens(Runnable {
            runUdpScript(runnable)
        })
    }

    fun runLatencyTests() {
        executor ?: return

        // The range 0..2 is inclusive, so three probes are queued; they run concurrently and
        // nothing waits for them.
        for (i in 0..2) {
            executor?.execute { measureGoogleLatency() }
        }
    }

    fun measureGoogleLatency() {
        var socket: Socket? = null
        val startTm: Long
        // Ends up as the connect time in milliseconds, or -1 when connecting throws.
        var endTm: Long = -1
        try {
            startTm = SystemClock.elapsedRealtime()
            val socketAddress = InetSocketAddress("google.com", 80)
            socket = Socket()
            socket.soTimeout = 11000 //default 11s
            // The 11000 ms passed here limits the connect; `soTimeout` applies only to reads,
            // which this probe never does.
            socket.connect(socketAddress, 11000)
            socket.close()
            endTm = SystemClock.elapsedRealtime() - startTm
        } catch (e: IOException) {
            endTm = -1
            e.printStackTrace()
        } finally {
            try {
                socket?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        // Failed probes (-1) and zero-millisecond results are left out; for example, results of
        // 120 and 80 give a sum of 200, a count of 2 and a logged average of 100.
        if (endTm > 0) {
            synchronized(lock) {
                latencySum += endTm.toDouble()
                latencyCount++
                logVerbose("Average latency to Google: %f, count: %d", latencySum / latencyCount, latencyCount)
            }
        }
    }

    fun fetchIceTokens(done: Runnable) {
        client ?: return
        // Requests the ICE tokens for the available call transports
        val callTransportFactories = listOf(EntryPointFactory.provideEntryPoint(CallTransportFactory::class.java))
        val api = client ?: return
        val callback = object : TaskCallback<Array<VoipTokenData>> {
            override fun onTaskSuccess(iceTokens: Array<VoipTokenData>) {
                // Only the first token is used; an empty array or a null token skips injection and
                // still runs `done`.
                val token = iceTokens.takeIf { it.isNotEmpty() }?.getOrNull(0)?.token
                if (token != null) {
                    // The token is placed inside a single-quoted JavaScript string and parsed in
                    // the page as JSON into `window.publicTurn`.
                    val script = "window.publicTurn=JSON.parse('%s');".format(token)
                    evaluateScript(script, done)
                } else {
                    logVerbose("Couldn't get the ice token for Twilio")
                    done.run()
                }
            }

            override fun onTaskFailure() {
                logWarning("Failed to get the token for ICE")
                done.run()
            }
        }
        val request = Request.Builder(api.baseUrl, "calls/ice_tokens", HttpMethod.Post)
                .body(api.serializer.serialize(VoipProvidersRequest(callTransportFactories)))
                .build()
        api.httpClient.enqueue(request, Array<VoipTokenData>::class.java, TaskCallbackAdapter(callback))
    }

    fun evaluateScript(script: String, callable: Runnable?) {
        val wv = webView ?: return
        // The result callback runs on the UI thread after the script finishes; `callable` is null
        // when the page reports back through `jsInterface` instead.
        wv.evaluateJavascript(script) {
            logAssert("%s\n=>%s", script, it)
            callable?.run()
        }
    }

    @JvmField
    val jsInterface = TwilioNetworkTestJsInterface()

    /**
     * Holds the single callback for the test in progress; a new test replaces any callback not yet
     * run.
     */
    @Volatile
    private var pendingCallable: Runnable? = null

    /**
     * The value is cleared before running so a repeated report from the page cannot run it twice;
     * JavaScript interface calls arrive off the UI thread, so it is posted to the activity, or run
     * in place if there is no activity.
     */
    private fun runPending() {
        val pending = pendingCallable ?: return
        pendingCallable = null
        activity?.runOnUiThread(pending) ?: pending.run()
    }

    inner class TwilioNetworkTestJsInterface {
        @Keep
        @JavascriptInterface
        fun onUdpConnectivityTested(type: String?, value: String, error: String) {
            // An empty error or the string "undefined" counts as success.
            if (TextUtils.isEmpty(error) || "undefined" == error) {
                try {
                    // A value that does not parse leaves `udpElapsed` unchanged, and the pending
                    // callback still runs below.
                    udpElapsed = value.toDouble()
                    logVerbose("Elapsed time to establish UDP connection: %.2f", udpElapsed)
                } catch (ex: NumberFormatException) {
                    logVerbose("Failed to test the UDP connection by %s, value: %s", ex.message, value)
                }

            } else {
                logWarning("Failed to test the UDP connection by %s", error)
            }
            runPending()
        }

        @Keep
        @JavascriptInterface
        fun onBandwidthTested(type: String?, value: String, error: String) {
            if (TextUtils.isEmpty(error) || "undefined" == error) {
                try {
                    // As with the UDP result, a parse failure keeps the previous bandwidth, and
                    // completion still follows.
                    bandwidth = value.toDouble()
                    logVerbose("Bandwidth: %.2f", bandwidth)
                } catch (ex: NumberFormatException) {
                    logVerbose("Failed to test the bandwidth by %s, value: %s", ex.message, value)
                }

            } else {
                logWarning("Failed to test the bandwidth by %s", error)
            }
            runPending()
        }
    }

    interface FinishedListener {
        fun onFinished()
    }

    fun runUdpScript(callable: Runnable) {
        // Stored before the script is evaluated so the page's report always finds this callback.
        pendingCallable = callable
        evaluateScript("window.test.udp.run(function (result) { window.ujetAndroid.onUdpConnectivityTested(result.type, " +
                "result.value, result.error);});", null)
    }

    fun runBandwidthScript(callable: Runnable) {
        pendingCallable = callable
        evaluateScript("window.test.bandwidth.run(function (result) { window.ujetAndroid.onBandwidthTested(result.type, " +
                "result.value, result.error);});", null)
    }

    fun isQualityAcceptable(kScale: Double): Boolean {
        // With kScale 0.5 the limits become 5000 ms round trip, 7500 ms for UDP and a bandwidth of
        // at least 5.0; higher scales demand more bandwidth and shorter times.
        val thresholdRTT = 10000.0
        val thresholdUdp = 15000.0
        val thresholdBandwidth = 10.0

        // Scale the values
        val kRttThreshold = thresholdRTT * (1 - kScale)
        val kBandwidthThreshold = kScale * thresholdBandwidth
        val kUdpThreshold = thresholdUdp * (1 - kScale)

        // a scale of 1.0 or more is never acceptable
        if (kScale >= 1.0) {
            return false
        }

        // Bandwidth and UDP results count only when the module is present, and each is checked
        // only if it has been measured.
        if (twilioSupported) {
            // bandwidth test result was too low
            if (bandwidth >= 0 && bandwidth < kBandwidthThreshold) {
                return false
            }

            // UDP connection took too long
            if (udpElapsed >= 0 && udpElapsed > kUdpThreshold) {
                return false
            }
        }

        val averageLatency: Double

        synchronized(lock) {
            // With no successful latency samples, for example when none has finished yet or every
            // one failed, the quality is reported as acceptable.
            if (latencyCount <= 0) {
                return true
            }
            averageLatency = latencySum / latencyCount
        }

        // With kScale 0.5 and an average of 100 ms, 100 is at most 5000, so the result is true.
        return averageLatency <= kRttThreshold
    }
}

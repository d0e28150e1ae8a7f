/*
 * Tracks whether a communication session is active and reports session lifecycle events to the SDK
 * event listener, if one is set. startSession and endSession toggle sessionActive and each emit
 * one event. Duplicate or out-of-order calls only log a warning. pauseSession and resumeSession
 * record the last session type and sessionPaused whether or not a session is active, but emit
 * events only while one is. A shared instance is held in the companion.
 */
package co.lorbemex.android

import co.lorbemex.android.internal.UjetInternal

class CommunicationSessionTracker {

    @JvmField
    var sessionActive: Boolean = false
    /**
     * True while any SDK activity is alive (kept by UjetInternal's lifecycle callbacks).
     */
    @JvmField
    var isInForeground: Boolean = false
    @JvmField
    var sessionPaused: Boolean = false
    @JvmField
    var sdkTerminated: Boolean = false

    /**
     * SdkTerminated fires only when the flag goes from true to false while no session is active.
     * For example, true then false with sessionActive false emits the event. With sessionActive
     * true the flag is still cleared, but nothing is emitted.
     */
    fun setSdkTerminated(sdkTerminated: Boolean) {
        if (this.sdkTerminated && !sdkTerminated && !sessionActive) {
            UjetInternal.getUjetEventListener()?.onEvent(UjetEventType.SdkTerminated, hashMapOf<String, Any>("event_name" to UjetEventType.SdkTerminated.getValue()))
        }
        this.sdkTerminated = sdkTerminated
    }

    @JvmField
    var lastSessionType: String = ""

    fun startSession(eventData: ChatConfig) {
        // A second start without an end returns before any event, so SessionCreated is not emitted
        // twice.
        if (sessionActive) {
            Logger.logWarning("Duplicate call to communicationSessionStarted")
            return
        }

        sessionActive = true

        UjetInternal.getUjetEventListener()?.onEvent(
            UjetEventType.SessionCreated,
            AnalyticsParams.createSessionEvent(UjetEventType.SessionCreated, eventData)
        )
        // resumeSession sets sessionPaused and pauseSession clears it. When it is set, start also
        // emits SessionResumed with lastSessionType.
        if (sessionPaused) {
            UjetInternal.getUjetEventListener()?.onEvent(
                UjetEventType.SessionResumed,
                AnalyticsParams.createTypedEvent(UjetEventType.SessionResumed, lastSessionType)
            )
        }
    }

    fun endSession(eventData: ChatConfig) {
        // An end without a start returns early and emits no SessionEnded.
        if (!sessionActive) {
            Logger.logWarning("communicationSessionEnded called before communicationSessionStarted")
            return
        }

        sessionActive = false

        UjetInternal.getUjetEventListener()?.onEvent(
            UjetEventType.SessionEnded,
            AnalyticsParams.createSessionEvent(UjetEventType.SessionEnded, eventData)
        )
    }

    fun resumeSession(type: String) {
        sessionPaused = true
        lastSessionType = type

        if (sessionActive) {
            UjetInternal.getUjetEventListener()?.onEvent(
                UjetEventType.SessionResumed,
                AnalyticsParams.createTypedEvent(UjetEventType.SessionResumed, type)
            )
        }
    }

    fun pauseSession(type: String) {
        sessionPaused = false
        lastSessionType = type

        if (sessionActive) {
            UjetInternal.getUjetEventListener()?.onEvent(
                UjetEventType.SessionPaused,
                AnalyticsParams.createTypedEvent(UjetEventType.SessionPaused, type)
            )
        }
    }

    /**
     * Volatile makes a newly assigned instance visible to other threads. The instance is not
     * created here.
     */
    companion object {
        @Volatile
        @JvmField
        var instance: CommunicationSessionTracker? = null
    }
}

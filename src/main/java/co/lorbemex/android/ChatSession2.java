/*
 * Tracks the current session and sends deflection analytics events for it through the
 * DeflectEventHandler. Every send method except sendAfterHours first calls resetState, which
 * clears ready and dispatches three use cases on the main thread with callbacks bound to this
 * object, then enqueues only if sessionKey is non-null and sessionId is positive. enqueue drops
 * requests while connected is false and sets ready back to true when the send finishes either way.
 * sendAfterHours and PendingRequestRunnable send straight away only while ready is true.
 */
package co.lorbemex.android;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * Sends deflection events for the current session.
 */
public final class ChatSession2 {

    @NonNull public final ContextStore config;
    @NonNull public final TaskExecutor executor;
    @NonNull public final DeflectEventHandler sender;
    @NonNull public final LookupUseCase lookup;
    @NonNull public final LoadTextAction profile;
    @NonNull public final StateChangeHandler session;

    /**
     * sessionKey and sessionId gate every send: a null key or a non-positive id means no event is
     * enqueued.
     */
    public String sessionKey;
    public int sessionId;
    public boolean withHistory;
    /**
     * connected gates enqueue; ready is false after resetState and becomes true when an enqueued
     * send succeeds or fails.
     */
    public boolean connected;
    public boolean ready;

    public ChatSession2(@NonNull ContextStore config,
                        @NonNull TaskExecutor executor,
                        @NonNull DeflectEventHandler sender,
                        @NonNull LookupUseCase lookup,
                        @NonNull LoadTextAction profile,
                        @NonNull StateChangeHandler session) {
        this.config = config;
        this.executor = executor;
        this.sender = sender;
        this.lookup = lookup;
        this.profile = profile;
        this.session = session;

        // Starts the three lookups immediately, so ready begins false.
        resetState();
    }

    /**
     * Static setters that return the value just stored, so a caller can assign and test in one
     * expression.
     */
    public static boolean setConnected(ChatSession2 chatSession, boolean connected) {
        chatSession.connected = connected;
        return connected;
    }

    public static boolean setWithHistory(ChatSession2 chatSession, boolean withHistory) {
        chatSession.withHistory = withHistory;
        return withHistory;
    }

    public final void sendTyping(@NonNull String type, String link) {
        resetState();

        if (sessionKey != null && sessionId > 0) {
            enqueue(new DeflectEventHandler.DeflectEventRequest(DeflectedEventData.from(AnalyticsEvent.createDeflectedByEmail(sessionKey, link, type, sessionId))));
        }
    }

    public final void sendEmailSent(@NonNull String email, String body) {
        resetState();

        if (sessionKey != null && sessionId > 0) {
            enqueue(new DeflectEventHandler.DeflectEventRequest(DeflectedEventData.from(AnalyticsEvent.createEmailSent(sessionKey, sessionId, email, body, withHistory))));
        }
    }

    public final void sendEmailSelected(@NonNull String sessId, String email) {
        resetState();

        if (sessionKey != null && sessionId > 0) {
            enqueue(
                    new DeflectEventHandler.DeflectEventRequest(DeflectedEventData.from(AnalyticsEvent.createEmailSelected(sessionKey, sessionId, sessId, email, withHistory)))
            );
        }
    }

    public final void sendEvent(String name, String type) {
        resetState();

        if (sessionKey != null && sessionId > 0) {
            DeflectEventHandler.DeflectEventRequest request;
            // A non-empty type picks the manual-redirect event; otherwise a generic deflected
            // event with id manual_redirection is built from the name.
            if (!TextUtils.isEmpty(type)) {
                request = new DeflectEventHandler.DeflectEventRequest(DeflectedEventData.from(AnalyticsEvent.createManualRedirectDeflection(sessionId, sessionKey, name, type)));
            } else {
                request = new DeflectEventHandler.DeflectEventRequest(DeflectedEventData.from(AnalyticsEvent.createDeflected(sessionKey, sessionId, "manual_redirection", name)));
            }
            enqueue(request);
        }
    }

    public final void sendMessage(String id, String link) {
        resetState();

        if (sessionKey != null && sessionId > 0) {
            enqueue(new DeflectEventHandler.DeflectEventRequest(DeflectedEventData.from(AnalyticsEvent.createDeflected(sessionKey, sessionId, id, link))));
        }
    }

    public final void sendMessageWithSession(String name, String type, String value) {
        resetState();

        if (sessionKey != null && sessionId > 0) {
            enqueue(new DeflectEventHandler.DeflectEventRequest(DeflectedEventData.from(AnalyticsEvent.createDeflectedToPhone(sessionKey, sessionId, name, type, value))));
        }
    }

    public final void sendAfterHours(@NonNull String id, String link) {
        // Built from the current sessionKey and sessionId before any check; the after_hours branch
        // rebuilds it after resetState.
        DeflectEventHandler.DeflectEventRequest request = new DeflectEventHandler.DeflectEventRequest(
                DeflectedEventData.from(AnalyticsEvent.createLinkClicked(sessionKey, sessionId, id, link))
        );

        if (TextUtils.isEmpty(link) || !link.equals("after_hours")) {
            if (sessionKey == null || sessionId <= 0) {
                return;
            }
            // While ready is false the request is retried once after 1000 ms by
            // PendingRequestRunnable, which drops it if ready is still false then.
            if (ready) {
                enqueue(request);
            } else {
                // We have to send the request later
                MainThread.postDelayed(new PendingRequestRunnable(this, request), 1000L);
            }
        } else {
            resetState();

            // Refresh the session before building the request
            request = new DeflectEventHandler.DeflectEventRequest(
                    DeflectedEventData.from(AnalyticsEvent.createLinkClicked(sessionKey, sessionId, id, link))
            );

            if (sessionKey != null && sessionId > 0) {
                enqueue(request);
            }
        }
    }

    public final void resetState() {
        ready = false;

        // Each call starts the status, config lookup keyed by config.token, and profile tasks
        // again, each with a callback that holds this session.
        executor.executeOnMain(session, new StateChangeHandler.StateChange(false, true), new StatusCallback(this));
        executor.executeOnMain(lookup, new LookupUseCase.LookupQuery(config.token), new ConfigCallback(this));
        executor.executeOnMain(profile, new LoadTextAction.TextRequest(), new ProfileCallback(this));
    }

    public final void enqueue(@NonNull DeflectEventHandler.DeflectEventRequest request) {
        // Requests made while not connected are dropped, not queued, and ready is left unchanged.
        if (!connected) return;

        // ready is set true on both outcomes, so a failed send still unblocks requests waiting on
        // ready.
        executor.executeWithCallback(sender, request, new UseCase.ResultCallback<DeflectEventHandler.DeflectEventResult>() {
            @Override
            public final void onSuccess(DeflectEventHandler.DeflectEventResult result) {
                ready = true;
            }

            @Override
            public final void onError() {
                ready = true;
            }
        });
    }

    public static ChatSession2 instance;
}

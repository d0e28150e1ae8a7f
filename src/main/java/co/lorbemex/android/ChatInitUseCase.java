package co.lorbemex.android;

import androidx.annotation.NonNull;

/**
 * Loads the {@link TranslatedStrings} for the language reported by {@link LanguageManager}.
 */
public final class ChatInitUseCase
        extends UseCase<ChatInitUseCase.ChatInitRequest, ChatInitUseCase.ChatInitResponse> {
    /**
     * Must be a ChatSession at runtime; both execute and initChat cast it.
     */
    public final ScreenMarker store;
    public final LanguageManager scheduler;

    /**
     * Creates a new {@link ChatInitUseCase} instance.
     */
    public ChatInitUseCase(@NonNull ScreenMarker store,
                           @NonNull LanguageManager scheduler) {
        this.store = store;
        this.scheduler = scheduler;
    }

    @Override
    public final void execute(ChatInitRequest request) {
        // Set active flag
        if (request.active) {
            ((ChatSession) this.store).active = true;
        }
        final ChatInitUseCase self = this;
        // Loading waits for the language manager to report a locale through this listener, not for
        // execute to return.
        scheduler.setListener((locale) ->
                self.initChat(locale)
        );
    }

    private void initChat(final String locale) {
        final co.lorbemex.android.ResultCallback<TranslatedStrings> resultCallback = new co.lorbemex.android.ResultCallback<TranslatedStrings>() {
            @Override
            public final void onResult(@NonNull final TranslatedStrings strings) {
                ChatInitUseCase.this.callback.onSuccess(new ChatInitResponse(strings));
            }

            @Override
            public final void onEmpty() {
                // An empty translation result is reported as an error.
                ChatInitUseCase.this.callback.onError();
            }
        };
        final ChatSession session = (ChatSession) store;
        final NetworkApi source;
        final co.lorbemex.android.ResultCallback<TranslatedStrings> sourceCallback;
        // The active flag decides which source loads the strings
        if (session.active) {
            source = session.secondaryChannel;
            sourceCallback = new ChatSendCallback(session, locale, resultCallback);
        } else {
            source = session.primaryChannel;
            sourceCallback = new ChatSendFallbackCallback(session, resultCallback, locale);
        }
        source.fetch(locale, sourceCallback);
    }

    /**
     * Request model. Includes request {@code ChatInitRequest}.
     */
    public static final class ChatInitRequest implements UseCase.RequestModel {
        public final boolean active;

        public ChatInitRequest(boolean active) {
            this.active = active;
        }
    }

    /**
     * Response model. Includes response {@link TranslatedStrings}.
     */
    public static final class ChatInitResponse implements UseCase.ResponseModel {
        public final TranslatedStrings strings;

        public ChatInitResponse(TranslatedStrings strings) {
            this.strings = strings;
        }
    }
}

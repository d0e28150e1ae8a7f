/*
 * Use case whose execute only registers a StringResultCallback on the LanguageManager. When the
 * language changes, that listener sends the new code to this use case's callback as a TextEvent,
 * so execute itself delivers nothing.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

public final class LoadTextAction extends UseCase<LoadTextAction.TextRequest, LoadTextAction.TextEvent> {

    public final LanguageManager source;

    public LoadTextAction(@NonNull LanguageManager configuration) {
        source = configuration;
    }

    @Override
    public final void execute(TextRequest run) {
        source.setListener(new StringResultCallback(this));
    }

    public static final class TextEvent implements UseCase.ResponseModel {
        public String text;

        public TextEvent(String textArg) {
            text = textArg;
        }
    }

    public static final class TextRequest implements UseCase.RequestModel {
    }
}

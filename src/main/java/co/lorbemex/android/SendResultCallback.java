package co.lorbemex.android;

import androidx.annotation.NonNull;

/**
 * Reports the outcome of SendMessageHandler's request: any answer is a success, none an error.
 */
public final class SendResultCallback implements ResultCallback<String> {

    public final SendMessageHandler handler;

    public SendResultCallback(@NonNull SendMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onResult(@NonNull String result) {
        handler.callback.onSuccess(new SendMessageHandler.SendResult());
    }

    @Override
    public final void onEmpty() {
        handler.callback.onError();
    }
}

/*
 * Adapts a ResultCallback to the email interactor's use-case callback: a status becomes an
 * EmailSendResponse success, and an empty result becomes an error.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

public final class TaskCallbackAdapter3 implements ResultCallback<AttachmentStatus> {

    public final SendEmailInteractor listener;

    public TaskCallbackAdapter3(SendEmailInteractor listener) {
        this.listener = listener;
    }

    @Override
    public final void onResult(@NonNull AttachmentStatus status) {
        listener.callback.onSuccess(new SendEmailInteractor.EmailSendResponse(status));
    }

    @Override
    public final void onEmpty() {
        listener.callback.onError();
    }
}

/*
 * Callback for the email-send use case that updates the presenter's navigator when the send
 * finishes. Both outcomes do nothing while the navigator is detached. Otherwise they call
 * showConnecting and then setControlsEnabled with false as the first argument; the second argument
 * is true only when the returned status matches status 1. On that match it may also send an
 * email-sent deflection event through the presenter's ChatSession2, using the same ready-or-delay
 * pattern as ChatSession2.sendAfterHours.
 */
package co.lorbemex.android;

import android.text.TextUtils;

public final class StatusCheckCallback implements UseCase.ResultCallback<SendEmailInteractor.EmailSendResponse> {

    public final MediaPickerPresenter presenter;

    public StatusCheckCallback(MediaPickerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSuccess(SendEmailInteractor.EmailSendResponse result) {
        if (!presenter.navigator.isAttached()) return;

        presenter.navigator.showConnecting();

        String status = result.response.status;

        // Find the delivery status whose value matches the response
        int[] statuses = {1, 2};
        // matched stays 0 when the status matches neither label, including a null status, which is
        // then treated as not delivered.
        int matched = 0;
        for (int candidate : statuses) {
            if (DeliveryStatus.getStatusLabel(candidate).equals(status)) {
                matched = candidate;
                break;
            }
        }

        // Only status 1 counts as delivered. A deflection event is also sent when an email is on
        // file and the session key and id are known.
        if (matched == 1) {
            if (!TextUtils.isEmpty(presenter.email)
                    && presenter.photoCounter.sessionKey != null && presenter.photoCounter.sessionId > 0) {
                ChatSession2 session = presenter.photoCounter;
                String email = presenter.email;
                String body = presenter.emailBody;
                DeflectEventHandler.DeflectEventRequest request = new DeflectEventHandler.DeflectEventRequest(
                        DeflectedEventData.from(AnalyticsEvent.createEmailSent(
                                session.sessionKey, session.sessionId, email, body, session.withHistory))
                );

                // Unlike ChatSession2.sendEmailSent, no resetState is called; the request goes out
                // now if ready, else is retried once after 1000 ms.
                if (session.ready) {
                    session.enqueue(request);
                } else {
                    MainThread.postDelayed(new PendingRequestRunnable(session, request), 1000L);
                }
            }

            presenter.navigator.setControlsEnabled(false, true);
        } else {
            presenter.navigator.setControlsEnabled(false, false);
        }
    }

    @Override
    public final void onError() {
        if (!presenter.navigator.isAttached()) return;

        presenter.navigator.showConnecting();
        presenter.navigator.setControlsEnabled(false, false);
    }
}

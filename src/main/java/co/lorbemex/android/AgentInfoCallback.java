/*
 * Result callback for the end-user load that fills the presenter's screen from the returned end
 * user. It sets rateShown on every success. Only while the navigator is attached does it show the
 * name and email, record whether a non-empty email is valid, update the speaker state and hide
 * loading.
 */
package co.lorbemex.android;

import android.text.TextUtils;

public final class AgentInfoCallback implements UseCase.ResultCallback<EndUserLoader.EndUserResult> {

    public final MediaPickerPresenter presenter;

    public AgentInfoCallback(MediaPickerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSuccess(EndUserLoader.EndUserResult result) {
        presenter.rateShown = true;

        if (presenter.navigator.isAttached()) {
            String name = result.endUser.getName();
            // Generated placeholder names are not shown
            if (name.startsWith("Mobile User - ")) {
                name = null;
            }

            if (!TextUtils.isEmpty(name)) {
                presenter.navigator.showMessage(name);
            }

            String email = result.endUser.getEmail();
            if (!TextUtils.isEmpty(email)) {
                presenter.navigator.showNotice(email);
                presenter.isEmailValid = presenter.isValidEmail(email);
            }

            presenter.navigator.setSpeaker(presenter.canSend());
            presenter.navigator.hideLoading();
        }
    }

    /**
     * Failures are ignored, so the loading indicator is left as it was.
     */
    @Override
    public final void onError() {}

}

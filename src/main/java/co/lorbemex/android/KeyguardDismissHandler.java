/*
 * Handles the outcome of a keyguard dismiss request for an InCallFragment. A cancelled dismiss and
 * a failed dismiss both log and cancel the escalation, and a successful one logs and shows the
 * smart action. Each path skips the presenter call when the fragment has no presenter.
 */
package co.lorbemex.android;

import android.app.KeyguardManager;

import co.lorbemex.android.app.call.incall.InCallFragment;

public final class KeyguardDismissHandler extends KeyguardManager.KeyguardDismissCallback {

    public final InCallFragment fragment;

    public KeyguardDismissHandler(InCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismissCancelled() {
        Logger.logDebug("Dismissing the keyguard was cancelled");
        if (fragment.getCallPresenter() != null) {
            fragment.getCallPresenter().cancelEscalation();
        }
    }

    @Override
    public final void onDismissError() {
        Logger.logDebug("Error on dismissing the keyguard");
        if (fragment.getCallPresenter() != null) {
            fragment.getCallPresenter().cancelEscalation();
        }
    }

    @Override
    public final void onDismissSucceeded() {
        Logger.logDebug("Dismissing the keyguard was succeeded");
        if (fragment.getCallPresenter() != null) {
            fragment.getCallPresenter().showSmartAction();
        }
    }
}

package co.lorbemex.android;

import android.view.View;

import co.lorbemex.android.activity.incomingcall.UjetIncomingCallActivity;

public final class IncomingCallClickListener implements View.OnClickListener {

    public final UjetIncomingCallActivity activity;

    public IncomingCallClickListener(UjetIncomingCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Accepts the call. The click goes straight to the presenter; no click logic lives in the
        // activity.
        activity.presenter.onCallAccepted();
    }
}

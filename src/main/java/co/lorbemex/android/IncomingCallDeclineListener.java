/*
 * Click listener that forwards a tap to the activity's presenter as a declined call; the presenter
 * is read at click time, so it has to be set by then.
 */
package co.lorbemex.android;

import android.view.View;

import co.lorbemex.android.activity.incomingcall.UjetIncomingCallActivity;

public final class IncomingCallDeclineListener implements View.OnClickListener
{
    public final UjetIncomingCallActivity activity;

    public IncomingCallDeclineListener(UjetIncomingCallActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.presenter.onCallDeclined();
    }
}

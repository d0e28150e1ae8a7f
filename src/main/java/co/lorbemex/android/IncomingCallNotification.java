/*
 * Notification support for incoming calls. The constructor creates a channel through createChannel
 * with the ujet_incoming_call_notification id, the ujet_incoming_call_title string and
 * IMPORTANCE_HIGH. createIntent builds the Intent that opens UjetIncomingCallActivity, and
 * isNightMode reports whether the application is in dark mode. createIntent reads callId when it
 * is called, so callId has to be set before the intent is built.
 */
package co.lorbemex.android;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import androidx.annotation.NonNull;

import co.lorbemex.android.activity.incomingcall.UjetIncomingCallActivity;
import co.lorbemex.android.data.LocalRepository;

public final class IncomingCallNotification extends NotificationHelper {

    public final UjetApi callback;
    public final LocalRepository localRepository;
    public final TaskExecutor notifier;
    public final LoadTextAction strings;
    public final Context context2;

    public Handler handler;
    public int callId;

    public IncomingCallNotification(@NonNull Context context, @NonNull UjetApi callback, @NonNull LocalRepository localRepository,
                             @NonNull TaskExecutor notifier, @NonNull LoadTextAction strings) {
        super(context);
        // The application context is kept instead of the given one, so this object holds no
        // reference to an Activity.
        this.context2 = context.getApplicationContext();
        this.callback = callback;
        this.localRepository = localRepository;
        this.notifier = notifier;
        this.strings = strings;

        createChannel("ujet_incoming_call_notification", R.string.ujet_incoming_call_title, NotificationManager.IMPORTANCE_HIGH);
    }

    public final Intent createIntent(CallAction status) {
        final Intent intent = new Intent(context2, UjetIncomingCallActivity.class);
        // NEW_TASK is needed to start an activity from a non-Activity context, and combined with
        // CLEAR_TASK it clears any existing task before the activity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("call_id", callId);
        // Only CallAccepted and CallDeclined are added; any other status, or null, leaves
        // "incoming_call_status" out, so the activity receives only the call id.
        if (status == CallAction.CallAccepted) {
            intent.putExtra("incoming_call_status", CallAction.CallAccepted);
        } else if (status == CallAction.CallDeclined) {
            intent.putExtra("incoming_call_status", CallAction.CallDeclined);
        }
        return intent;
    }

    public final boolean isNightMode() {
        // Masking uiMode with UI_MODE_NIGHT_MASK isolates the night bits, so UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED both give false.
        return (context2.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

}

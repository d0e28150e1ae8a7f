/*
 * Receives a crash report and a restore type through its intent, logs the report, then reopens or
 * stops the matching part of the library. launchRestore builds that intent, and onStart reads it
 * and dispatches on the type. The activity finishes on every path, so it shows nothing but a
 * toast.
 */
package co.lorbemex.android.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;

import co.lorbemex.android.R;
import co.lorbemex.android.Logger3;
import co.lorbemex.android.StringBuilderFactory;
import co.lorbemex.android.app.call.inappivr.incall.UjetInAppIvrActivity;
import co.lorbemex.android.app.call.incall.UjetCallActivity;
import co.lorbemex.android.app.chat.UjetChatActivity;
import co.lorbemex.android.internal.UjetInternal;
import co.lorbemex.android.service.UjetCallService;
import co.lorbemex.android.service.UjetChatService;
import co.lorbemex.android.service.UjetInAppIvrCallService;

/**
 * Restore types: 1 call, 2 chat, 3 in-app IVR, 4 leave the host app as it is, 5 stop all three
 * services, any other value the entry screen.
 */
public class UjetRestoreActivity extends Activity {

    /**
     * The throwable travels as a Serializable extra; FLAG_ACTIVITY_NEW_TASK is needed because the
     * context may be an application context rather than an activity.
     */
    public static void launchRestore(@NonNull Context context, @NonNull String message,
                                     @NonNull Throwable throwable, int restoreType) {
        Intent intent = new Intent(context, UjetRestoreActivity.class);
        intent.putExtra("restore_type", restoreType);
        intent.putExtra("restore_message", message);
        intent.putExtra("restore_throwable", throwable);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public final void onStart() {
        super.onStart();

        Intent intent = getIntent();
        // Without an intent there is nothing to restore, so the entry screen is opened.
        if (intent == null) {
            Logger3.logWarning("No intent in UjetRestoreActivity");
            UjetInternal.startUjetActivity();
            finish();
        } else {
            // The user sees this error message on every restore, whatever the type.
            Toast.makeText(UjetRestoreActivity.this,
                    R.string.ujet_error_call_unknown, Toast.LENGTH_LONG)
                    .show();

            String message = intent.getStringExtra("restore_message");
            Throwable throwable = (Throwable) intent.getSerializableExtra("restore_throwable");

            // Both extras are needed to log; flushing the remote logger sends the crash report
            // right away rather than leaving it buffered.
            if (message != null && throwable != null) {
                Logger3.logError(throwable, message);
                if (Logger3.remoteLogger != null) {
                    Logger3.remoteLogger.flush();
                }
            }

            // A missing type defaults to 0, which falls to the entry branch below.
            int restoreType = intent.getIntExtra("restore_type", 0);

            if (restoreType == 1) {
                Logger3.logInfo("Restore the call");
                UjetCallActivity.Launcher.launch(this);
            } else if (restoreType == 2) {
                Logger3.logInfo("Restore the chat");
                UjetChatActivity.Companion.getLauncher().start(this);
            } else if (restoreType == 3) {
                Logger3.logInfo("Restore the in-app ivr");
                UjetInAppIvrActivity.start(this);
            } else if (restoreType == 4) {
                // Finishing without starting anything leaves the user on the host app's screen
                // below.
                Logger3.logInfo("Restore the host app");
                // Do nothing.
            } else if (restoreType == 5) {
                Logger3.logInfo("Restore the host app after stop all services");
                // All three services are stopped whichever one was running.
                killService(UjetCallService.class);
                killService(UjetChatService.class);
                killService(UjetInAppIvrCallService.class);
            } else {
                Logger3.logInfo("Restore the entry");
                UjetInternal.startUjetActivity();
            }

            // Finishing on every path means the activity never stays on screen.
            finish();
        }
    }

    /**
     * Errors from stopService are swallowed, so a failure for one service does not keep the others
     * from being stopped.
     */
    public final void killService(Class<? extends Service> service) {
        Logger3.logInfo(StringBuilderFactory.newBuilder("Kill the service ")
                .append(service.getSimpleName())
                .toString());
        try {
            Intent serviceIntent = new Intent(this, service);
            stopService(serviceIntent);
        } catch (Exception ignored) {
        }
    }
}

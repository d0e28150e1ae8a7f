/*
 * Static helpers that change an activity's task, its lock-screen behavior and its status bar
 * color.
 */
package co.lorbemex.android;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public final class ActivityUtils {

    public static void finishTask(@NonNull Activity activity) {
        // Finishes the activity and removes its whole task from the recents list.
        activity.finishAndRemoveTask();
    }

    public static void setupLockScreenWindow(@NonNull Activity activity) {
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        // On API 27 and newer the activity methods are applied too; the window flags above cover
        // older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
            activity.setTurnScreenOn(true);
        }
    }

    public static void setStatusBarColor(Activity activity, @ColorInt int statusBarColor) {
        activity.getWindow().setStatusBarColor(statusBarColor);
    }
}

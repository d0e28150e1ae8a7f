/*
 * Posts and cancels high-priority notifications that open an activity when tapped. The constructor
 * keeps the application context, reads the style's primary color and makes sure a single
 * notification channel exists, which showNotification then targets. Each shown notification also
 * wakes the screen briefly with a wake lock. createBuilder checks once whether the channel-aware
 * builder constructor exists and caches the answer in channelSupported.
 */
package co.lorbemex.android;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import co.lorbemex.android.activity.UjetActivity;

public class NotificationHelper {

    private static final String CHANNEL_ID = "ujet_alarm_channel";

    /**
     * Holds the application context rather than the one passed in.
     */
    public final Context context;

    /**
     * Light color for the channel; the constructor sets it before createChannel, so the channel
     * receives it.
     */
    public int accentColor;

    /**
     * A flag whether we have v4 support with channels, which is available
     * from Support library version 26.1.0 onwards.
     * true if the feature is supported, false otherwise.
     * null if it hasn't been checked yet.
     */
    public Boolean channelSupported;

    public NotificationHelper(@NonNull Context context) {
        this.context = context.getApplicationContext();
        accentColor = ServiceProvider.provideStyle(context).getColorPrimary();
        createChannel(CHANNEL_ID, R.string.ujet_common_support, NotificationManager.IMPORTANCE_HIGH);
    }

    public final void showNotification(int id, @NonNull String text) {
        if (TextUtils.isEmpty(text)) {
            // Nothing to show without text.
            return;
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            Logger3.logWarning("NotificationManager is null");
            return;
        }
        Logger3.logDebug("Display notification for [%d] [%s]", id, text);

        String title = AppInfoUtils.getAppLabel(context);
        int icon = context.getApplicationInfo().icon;
        // An app without an icon (resource id 0) falls back to a bundled drawable.
        if (icon == 0) {
            icon = R.drawable.ujet_agent_default;
        }
        // Priority, sound and vibration are also set on the builder, which is where they apply
        // before Android O, when no channel is used.
        nm.notify(id,
                createBuilder(CHANNEL_ID)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setContentIntent(createContentIntent(id))
                        .setTicker(text)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND)
                        .setVibrate(new long[]{500})
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setSmallIcon(icon)
                        .build());
        PowerManager powerManager = (PowerManager) context.getSystemService(
                Context.POWER_SERVICE);
        if (powerManager != null) {
            // Turns the screen on for up to 15 seconds, and the timed acquire releases the lock by
            // itself; an IllegalArgumentException is logged and the notification stays shown.
            final int newFlags = PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
            try {
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(newFlags, "ujet:notification_wake");
                wakeLock.acquire(15000);
            } catch (IllegalArgumentException e) {
                Logger3.logError("Unable to create/acquire lock", e);
            }
        }
    }

    public final void cancelNotification(int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Removes the notification that was posted under the same id.
            nm.cancel(id);
        }
    }

    public final NotificationCompat.Builder createBuilder(String channelId) {
        // The first call decides: if the two-argument constructor is missing, NoSuchMethodError is
        // caught and the single-argument builder is used from then on.
        if (channelSupported == null) {
            try {
                channelSupported = true;
                return new NotificationCompat.Builder(context, channelId);
            } catch (NoSuchMethodError e) {
                // Use notification compat builder
                Logger3.logDebug((Object) "Not using v4 support library 26.1.0 or above");
                channelSupported = false;
                return new NotificationCompat.Builder(context);
            }
        } else if (channelSupported) {
            return new NotificationCompat.Builder(context, channelId);
        }
        return new NotificationCompat.Builder(context);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public final void createChannel(String id, int name, int importance) {
        // Channels exist only from Android O, so earlier versions return at once; an existing
        // channel with the same id is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            Logger3.logWarning("Failed to get notification service");
            return;
        }
        NotificationChannel channel = manager.getNotificationChannel(id);
        if (channel != null) {
            Logger3.logDebug("Notification channel %s already exists", id);
            return;
        }
        channel = new NotificationChannel(id, context.getString(name), importance);
        channel.enableLights(true);
        channel.setLightColor(accentColor);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[] { 500 });
        channel.setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build());
        manager.createNotificationChannel(channel);
    }

    public final PendingIntent createContentIntent(int requestCode) {
        Intent intent = new Intent(context, UjetActivity.class);
        // Android S and later require a mutability flag, so FLAG_IMMUTABLE is added there;
        // FLAG_CANCEL_CURRENT replaces any earlier intent with the same request code, which is the
        // notification id.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? (PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.FLAG_CANCEL_CURRENT;
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }
}

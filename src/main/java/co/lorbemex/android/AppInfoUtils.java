/*
 * Static helpers that read this app's package data (version, label, manifest meta-data, string
 * resources) and device state (foreground process, lock screen, ringer mode) through Android
 * system services. Each method takes a Context and keeps no state. The version and meta-data
 * lookups go through the application context's PackageManager with the app's own package name. The
 * version, label and meta-data lookups turn a failure into a fallback value, either a fixed text
 * or null, instead of throwing.
 */
package co.lorbemex.android;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Vibrator;

import androidx.annotation.NonNull;

import java.util.List;

public final class AppInfoUtils {

    /**
     * Builds "versionName (versionCode)", e.g. "2.4.1 (57)". getVersionName catches its own
     * failures, so if only the name lookup fails the result is "Unknown Version (57)". If the code
     * lookup throws, the result is the plain fallback text.
     */
    @NonNull
    public static String getVersionInfo(Context context) {
        try {
            // API 28 and above has getLongVersionCode, which also carries the major version bits;
            // older releases only have the int versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return getVersionName(context) + " (" +
                        context.getApplicationContext()
                                .getPackageManager()
                                .getPackageInfo(context.getApplicationContext().getPackageName(), 0)
                                .getLongVersionCode() + ")";
            } else {
                return getVersionName(context) + " (" +
                        context.getApplicationContext()
                                .getPackageManager()
                                .getPackageInfo(context.getApplicationContext().getPackageName(), 0)
                                .versionCode + ")";
            }

        } catch (Exception e) {
            // Any exception here, including NameNotFoundException, gives this fixed text instead
            // of a partial string.
            return "Unknown Version";
        }
    }

    /**
     * Get the application displayed version name
     */
    @NonNull
    public static String getVersionName(Context context) {
        try {
            return context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any exception in the lookup is caught and turned into this fallback, so callers
            // never see NameNotFoundException.
            return "Unknown Version";
        }
    }

    /**
     * Get application label
     * <p>
     * @return App Name or "Unknown" if something goes wrong.
     * Simple text for rare case in which {@link PackageManager}.getApplicationInfo() cannot find applicationInfo
     */
    public static String getAppLabel(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // A NameNotFoundException leaves applicationInfo null, and the return line maps that
            // to "Unknown".
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException ignored) {}
        return applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo).toString() : "Unknown";
    }

    /**
     * Scans running processes for one at IMPORTANCE_FOREGROUND whose package list contains this
     * app's package. A missing ActivityManager or a null process list counts as not in foreground.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only foreground importance matches; a process that is merely visible or running a
            // service gives false.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : appProcess.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reports whether the lock screen is shown right now, read directly from KeyguardManager.
     */
    public static boolean isKeyguardLocked2(Context context) {
        final KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return myKM.isKeyguardLocked();
    }

    /**
     * Picks the alert from the current ringer mode: nothing when silent, a vibration when set to
     * vibrate, and the default notification sound when normal. Any other mode value matches no
     * case and does nothing.
     */
    public static void alertUser(@NonNull Context context) {
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        int mode = audioManager.getRingerMode();
        switch (mode) {
            case AudioManager.RINGER_MODE_SILENT:
                // do nothing
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                // Vibrate
                Vibrator vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    // The single-argument vibrate(long) takes milliseconds, so this is a
                    // half-second pulse.
                    vibrator.vibrate(500);
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                // Sound Ringtone
                try {
                    // Any exception while resolving or playing the ringtone is caught and printed,
                    // so this branch never throws to the caller.
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Looks up a string resource by name at run time in this package; e.g. the name "app_name"
     * resolves to R.string.app_name. getIdentifier returns 0 when no such resource exists, and
     * that case maps to null.
     */
    public static String getStringResource(Context context, String name) {
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return (resId == 0) ? null : context.getString(resId);
    }

    /**
     * Returns a string value from the app's manifest meta-data, or null in these cases: the key is
     * absent, the bundle is missing, or NameNotFoundException or NullPointerException is thrown.
     * Both exceptions are logged as warnings that name the key.
     */
    public static String getMetaData(Context context, String key) {
        try {
            String pkgName = context.getApplicationContext().getPackageName();
            // The GET_META_DATA flag is needed here; without it the metaData bundle on
            // ApplicationInfo is left null.
            ApplicationInfo app = context.getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if (app == null) return null;
            BaseBundle metaData = app.metaData;
            if (metaData == null) return null;
            return metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            Logger3.logWarning(e, "%s not found", key);
        } catch (NullPointerException e) {
            Logger3.logWarning(e, "%s not found", key);
        }
        return null;
    }
}

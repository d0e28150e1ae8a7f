/*
 * Installed as a thread's uncaught exception handler, it sends crashes whose stack trace, or whose
 * direct cause's trace, has a frame under the co.lorbemex.android. package to a restore flow, and
 * passes every other crash to the handler it wraps. For such a crash it first asks isRepeatedCrash
 * whether the same fingerprint was saved in private preferences within the last 15 minutes. If so,
 * it clears the record and launches UjetRestoreActivity with type 5 or 4, chosen by
 * isUjetException. If not, saveCrashInfo stores the fingerprint and restoreAfterCrash picks a type
 * from the running service. Either way the process is then killed.
 */
package co.lorbemex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import androidx.annotation.NonNull;

import co.lorbemex.android.activity.UjetRestoreActivity;
import co.lorbemex.android.service.UjetCallService;
import co.lorbemex.android.service.UjetChatService;
import co.lorbemex.android.service.UjetInAppIvrCallService;

/**
 * {@link CrashHandler} is to help to handle crashes happens in Ujet Library
 * smoothly. If the host app has crash, Library handles the log of crash and
 * restarts the views.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Used to open the preferences, check running services and start the restore activity.
     */
    public final Context context;
    /**
     * May be null; receives the original throwable when the crash is not from the package or when
     * handling it throws.
     */
    public final Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Holds one crash fingerprint under the keys time, cls, msg, st_line, st_cls, st_file and
     * st_method; saveCrashInfo writes it and isRepeatedCrash reads it.
     */
    public final SharedPreferences prefs;

    public CrashHandler(@NonNull Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        this.context = context;
        this.defaultHandler = defaultHandler;
        // The file outlives the killed process, so the next crash can be compared with this one.
        this.prefs = context.getSharedPreferences("co.lorbemex.android.crash", Context.MODE_PRIVATE);
    }

    /**
     * True when any frame of ex, or of its immediate cause, belongs to one of the three service
     * classes by exact class name; causes nested deeper are not searched, and a null ex gives
     * false.
     */
    public final boolean isUjetException(Throwable ex) {
        if (ex != null && ex.getStackTrace() != null) {
            for (StackTraceElement element : ex.getStackTrace()) {
                if (element.getClassName().equals(UjetCallService.class.getName())) {
                    return true;
                } else if (element.getClassName().equals(UjetChatService.class.getName())) {
                    return true;
                } else if (element.getClassName().equals(UjetInAppIvrCallService.class.getName())) {
                    return true;
                }
            }
        }

        if (ex != null && ex.getCause() != null && ex.getCause().getStackTrace() != null) {
            for (StackTraceElement element : ex.getCause().getStackTrace()) {
                if (element.getClassName().equals(UjetCallService.class.getName())) {
                    return true;
                } else if (element.getClassName().equals(UjetChatService.class.getName())) {
                    return true;
                } else if (element.getClassName().equals(UjetInAppIvrCallService.class.getName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A crash counts as repeated only if the last one was recorded at most 15 minutes ago and
     * matches it field by field.
     */
    public final boolean isRepeatedCrash(Throwable ex) {
        // With no record the time is 0, so lastCrashAgo is the whole epoch time and the first
        // crash always counts as new.
        long lastCrashTime = prefs.getLong("time", 0);
        long lastCrashAgo = System.currentTimeMillis() - lastCrashTime;

        // Reset after 15m
        if (lastCrashAgo > 15 * 60 * 1000) {
            // 15 * 60 * 1000 is 900000 ms, so an identical crash recorded 901000 ms ago still
            // counts as new.
            return false;
        }

        String lastCrashClass = prefs.getString("cls", null);
        String lastCrashMessage = prefs.getString("msg", null);

        int lastCrashLine = prefs.getInt("st_line", 0);
        String lastCrashStClass = prefs.getString("st_cls", null);
        String lastCrashStFile = prefs.getString("st_file", null);
        String lastCrashStMethod = prefs.getString("st_method", null);

        // Only the top stack frame is compared, and a null message never matches, so exceptions
        // without a message are never treated as repeats.
        return ex.getClass().getName().equals(lastCrashClass)
                && ex.getMessage() != null && ex.getMessage().equals(lastCrashMessage)
                && ex.getStackTrace() != null && ex.getStackTrace().length > 0
                && ex.getStackTrace()[0].getLineNumber() == lastCrashLine
                && ex.getStackTrace()[0].getClassName().equals(lastCrashStClass)
                && ex.getStackTrace()[0].getFileName().equals(lastCrashStFile)
                && ex.getStackTrace()[0].getMethodName().equals(lastCrashStMethod);
    }

    // Restore types: 1 call, 2 chat, 3 in-app IVR, 0 entry
    public final void restoreAfterCrash(Throwable ex) {
        // Checks run call, then chat, then in-app IVR, so if several services run, the first in
        // that order decides the type.
        if (ServiceChecker.isServiceRunning(context, UjetCallService.class)) {
            UjetRestoreActivity.launchRestore(context, "UNCAUGHT EXCEPTION", ex, 1);
        } else if (ServiceChecker.isServiceRunning(context, UjetChatService.class)) {
            UjetRestoreActivity.launchRestore(context, "UNCAUGHT EXCEPTION", ex, 2);
        } else if (ServiceChecker.isServiceRunning(context, UjetInAppIvrCallService.class)) {
            UjetRestoreActivity.launchRestore(context, "UNCAUGHT EXCEPTION", ex, 3);
        } else {
            UjetRestoreActivity.launchRestore(context, "UNCAUGHT EXCEPTION", ex, 0);
        }
    }

    /**
     * Records the fingerprint that isRepeatedCrash later compares against, stamped with the
     * current time.
     */
    public final void saveCrashInfo(Throwable ex) {
        String cls = ex.getClass().getName();
        String message = ex.getMessage();

        StackTraceElement element = ex.getStackTrace()[0];

        long currentTime = System.currentTimeMillis();

        // commit writes synchronously, so the record is stored before the process is killed a few
        // steps later.
        prefs.edit()
                .putLong("time", currentTime)
                .putString("cls", cls)
                .putString("msg", message)
                .putInt("st_line", element.getLineNumber())
                .putString("st_cls", element.getClassName())
                .putString("st_file", element.getFileName())
                .putString("st_method", element.getMethodName())
                .commit();
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        // Set when any frame of ex or of its direct cause has a class name starting with the
        // package prefix; the first match ends the scan.
        boolean fromJarVersion = false;
        if (ex != null && ex.getStackTrace() != null) {
            for (StackTraceElement element : ex.getStackTrace()) {
                if (element.getClassName().startsWith("co.lorbemex.android.")) {
                    fromJarVersion = true;
                    break;
                }
            }
        }

        if (ex != null && ex.getCause() != null && ex.getCause().getStackTrace() != null) {
            for (StackTraceElement element : ex.getCause().getStackTrace()) {
                if (element.getClassName().startsWith("co.lorbemex.android.")) {
                    fromJarVersion = true;
                    break;
                }
            }
        }

        if (fromJarVersion) {
            try {
                if (isRepeatedCrash(ex)) {
                    // Clearing the record means a third identical crash is handled as new again,
                    // so the two branches alternate rather than always falling back.
                    prefs.edit().clear().commit();

                    int restoreType;
                    if (isUjetException(ex)) {
                        // Stop all Ujet services and return to the host app
                        restoreType = 5;
                    } else {
                        // Return to the host app
                        restoreType = 4;
                    }

                    UjetRestoreActivity.launchRestore(context, "UNCAUGHT EXCEPTION 2", ex, restoreType);
                } else {
                    saveCrashInfo(ex);
                    restoreAfterCrash(ex);
                }

                // Reached after either branch has requested the restore activity; both calls end
                // the process, so the default handler is not called on this path.
                Process.killProcess(Process.myPid());
                System.exit(10);
            } catch (Exception e) {
                // Any exception thrown while checking, saving or launching falls back to the
                // wrapped handler with the original throwable.
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        } else {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }
}

package co.lorbemex.android;

import android.app.Application;

import androidx.annotation.NonNull;

import co.lorbemex.android.internal.UjetInternal;

/**
 * Entry point of the UJET SDK.
 */
public class Ujet {

    /**
     * Initializes UJET's SDK with default options.
     *
     * <pre><code>
     * // Extend Application class
     * public class MyApp extends Application {
     *     public void onCreate() {
     *         Ujet.init(this);
     *     }
     * }
     * </code></pre>
     *
     * @param application The {@link Application} of the calling app
     * @return whether the UJET SDK was initialized successfully
     */
    public static boolean init(@NonNull Application application) {
        // A fresh default options object is built on each call.
        return UjetInternal.init(application, new UjetOption.Builder().build());
    }

    /**
     * Initializes UJET's SDK with UjetOption.
     *
     * <pre><code>
     * // Extend Application class
     * public class MyApp extends Application {
     *     public void onCreate() {
     *         Ujet.init(this, options);
     *     }
     * }
     * </code></pre>
     *
     * @param application The {@link Application} of the calling app
     * @param options     The {@link UjetOption}
     * @return whether the UJET SDK was initialized successfully
     */
    public static boolean init(@NonNull Application application, @NonNull UjetOption options) {
        return UjetInternal.init(application, options);
    }

    /**
     * Starts a session with the given options.
     */
    public static void start(@NonNull UjetStartOptions options) {
        UjetInternal.start(options);
    }

    @Deprecated
    public static void start(@NonNull String uid, @NonNull String menuItemKey) {
        // uid is not passed on; only menuItemKey reaches the session.
        UjetInternal.start(menuItemKey, null, null, false, false);
    }

    /**
     * Set {@link UjetEventListener}
     */
    public static void setUjetEventNotificationListener(@NonNull UjetEventListener listener) {
        UjetInternal.setUjetEventListener(listener);
    }

    /**
     * Starts a session, with custom data.
     */
    @Deprecated
    public static void startWithCustomData(@NonNull UjetCustomData customData) {
        UjetInternal.start(null, customData, null, false, false);
    }

    /**
     * Starts a session, with custom data.
     */
    @Deprecated
    public static void startWithCustomData(@NonNull String uid, @NonNull UjetCustomData customData) {
        // uid is not passed on, so this behaves like the one-argument overload.
        UjetInternal.start(null, customData, null, false, false);
    }

    /**
     * Starts a session with the given menu key and custom data.
     */
    @Deprecated
    public static void startWithCustomData(@NonNull String uid, @NonNull String menuItemKey, @NonNull UjetCustomData customData) {
        UjetInternal.start(menuItemKey, customData, null, false, false);
    }

    /**
     * Starts a session.
     */
    @Deprecated
    public static void start() {
        UjetInternal.start(null, null, null, false, false);
    }

    /**
     * Starts a session; the argument is not used.
     */
    @Deprecated
    public static void start(@NonNull String phoneNumber) {
        UjetInternal.start(null, null, null, false, false);
    }

    /**
     * Starts a session with the given menu item key.
     */
    @Deprecated
    public static void startWithMenuKey(@NonNull String menuItemKey) {
        UjetInternal.start(menuItemKey, null, null, false, false);
    }

    /**
     * Starts a session with the given menu item key and custom data.
     */
    @Deprecated
    public static void startWithMenuKeyAndCustomData(@NonNull String menuItemKey, @NonNull UjetCustomData customData) {
        UjetInternal.start(menuItemKey, customData, null, false, false);
    }

    /**
     * Start Voice Call to Agent.
     */
    @Deprecated
    public static void startIvr() {
        // The fourth flag is set only by the startIvr overloads. The fifth flag is set only by
        // startWithoutSplash.
        UjetInternal.start(null, null, null, true, false);
    }

    /**
     * Start Voice Call to Agent with phone number.
     */
    @Deprecated
    public static void startIvr(@NonNull String phoneNumber) {
        // This is the only overload that passes a phone number through.
        UjetInternal.start(null, null, phoneNumber, true, false);
    }

    /**
     * Start UJET without splash screen.
     */
    @Deprecated
    public static void startWithoutSplash() {
        UjetInternal.start(null, null, null, false, true);
    }

    /**
     * Sets the SDK options.
     */
    public static void setOptions(@NonNull UjetOption options) {
        UjetInternal.setOptions(options);
    }

    /**
     * Set {@link UjetErrorCallback} to listen to errors.
     */
    @Deprecated
    public static void setUjetErrorCallback(@NonNull UjetErrorCallback callback) {
        UjetInternal.setUjetErrorCallback(callback);
    }

    /**
     * Set {@link UjetErrorListener} to listen to errors.
     */
    public static void setUjetErrorListener(@NonNull UjetErrorListener listener) {
        UjetInternal.setUjetErrorListener(listener);
    }

    /**
     * Disconnect UJET when user has signed out
     */
    public static void disconnect(UjetResponseCallback callback) {
        UjetInternal.disconnect(callback);
    }

    /**
     * Delete all UJET user data for current end user in the device
     */
    public static void clearUserData() {
        UjetInternal.clearUserData();
    }

    /**
     * Returns the current status of the SDK.
     *
     * @return a {@link UjetStatus} object.
     */
    @NonNull
    public static UjetStatus getStatus() {
        return UjetInternal.getStatus();
    }
}

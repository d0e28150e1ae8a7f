/*
 * Every lifecycle step is logged through Logger3. onCreate, onNewIntent and onResume each register
 * this screen again as the network store's message listener. The close receiver is registered in
 * onCreate and unregistered in onDestroy, and the two calls must stay paired. onStop flushes the
 * remote logger when one is set.
 */
package co.lorbemex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

/**
 * Base screen that finishes on the close-SDK local broadcast, applies the language that the
 * network store (LanguageManager) picks, and reapplies the creation-time locale on pause.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Public and mutable. onPause passes whatever value this holds at that moment, so a subclass
     * that changes it also changes what gets reapplied.
     */
    public Locale locale;

    /**
     * Finishes the screen only for the close action. Because it is registered with
     * LocalBroadcastManager, only broadcasts sent inside this app's process reach it.
     */
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("co.lorbemex.broadcast.close_sdk".equals(intent.getAction())) {
                finish();
            }
        }
    };

    static {
        // Runs once when the class loads, before any subclass instance exists, and enables
        // AppCompat vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Messages that arrive while the screen is finishing or already destroyed are dropped here.
     */
    private void showDialogSafely(String message) {
        if (!isFinishing() && !isDestroyed()) {
            showDialog(message);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public final void subscribeToMessages() {
        ServiceProvider.provideNetworkStore(this).setListener(message -> {
            showDialogSafely(message);
        });

    }

    public abstract void initViews();

    /**
     * Returns false with no side effect when the screen is going away. Otherwise it returns the
     * result of LocaleProvider.setLocale called with the message text.
     */
    public boolean showDialog(String message) {
        if (isFinishing() || isDestroyed()) {
            return false;
        }
        return LocaleProvider.setLocale(BaseActivity.this, message);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        locale = LocaleProvider.getCurrentLocale(this);
        subscribeToMessages();
        setFinishOnTouchOutside(false);
        Logger3.logAssert("onCreate %s", getClass().getSimpleName());
        // LocalBroadcastManager keeps this receiver, and through it the activity, until onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("co.lorbemex.broadcast.close_sdk"));
        initViews();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Logger3.logAssert("onDestroy %s", getClass().getSimpleName());
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        subscribeToMessages();
        Logger3.logAssert("onNewIntent %s", getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        // The stored locale is applied before super.onPause runs.
        LocaleProvider.setLocale(this, locale);
        Logger3.logAssert("onPause %s", getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public void onResume() {
        subscribeToMessages();
        super.onResume();
        Logger3.logAssert("onResume %s", getClass().getSimpleName());
    }

    /**
     * Declared final, so subclasses cannot replace the start logging.
     */
    @Override
    public final void onStart() {
        super.onStart();
        Logger3.logAssert("onStart %s", getClass().getSimpleName());
    }

    @Override
    public final void onStop() {
        // On each stop, buffered remote logs are flushed when a remote logger exists, before the
        // stop itself is logged.
        if (Logger3.remoteLogger != null) {
            Logger3.remoteLogger.flush();
        }

        Logger3.logAssert("onStop %s", getClass().getSimpleName());
        super.onStop();
    }
}

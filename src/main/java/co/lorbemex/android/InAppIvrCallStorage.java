/*
 * Stores in-app IVR call arguments as serialized text in a private SharedPreferences file and
 * works as an InAppIvrCallView. showArgs saves the text, getArgs reads it back and deserializes
 * it, and showLoading clears it. startCall does nothing here.
 */
package co.lorbemex.android;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.inappivrcall.InAppIvrCallArgs;
import co.lorbemex.android.commons.libs.uson.Serializer;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class InAppIvrCallStorage implements InAppIvrCallView {

    private static final String KEY_IN_APP_IVR_CALL_ARGS = "in_app_ivr_call_args";

    public final SharedPreferences preferences;

    public final Serializer serializer;

    public InAppIvrCallStorage(@NonNull Context context, @NonNull Serializer serializer) {
        // MODE_PRIVATE limits the file to this app. Every instance opens the same named file, so
        // all of them see the same saved args.
        this.preferences =
                context.getSharedPreferences("co.lorbemex.android.data.in_app_ivr", Context.MODE_PRIVATE);
        this.serializer = serializer;
    }

    @Override
    public void startCall(@NonNull String key,
                          String clientId,
                          int payloadOrdinal,
                          String phoneOverride,
                          Map<String, Map<String, Object>> metadata,
                          @NonNull ResultCallback<String> resultCallback) {
    }

    @Override
    public void showLoading() {
        // After this removal, a getArgs call made before the next showArgs passes null text to
        // serializer.deserialize.
        preferences.edit().remove(KEY_IN_APP_IVR_CALL_ARGS).apply();
    }

    @Override
    public void showArgs(InAppIvrCallArgs callArgs) {
        String callArgsJson = serializer.serialize(callArgs, InAppIvrCallArgs.class);
        PreferenceUtils.putString(preferences, KEY_IN_APP_IVR_CALL_ARGS, callArgsJson);
    }

    @Override
    public InAppIvrCallArgs getArgs() {
        // Reads the text most recently written by showArgs, or null if none is stored.
        String callArgsJson = preferences.getString(KEY_IN_APP_IVR_CALL_ARGS, null);
        return serializer.deserialize(callArgsJson, InAppIvrCallArgs.class);
    }

    /**
     * A WeakReference lets the instance be garbage-collected when nothing else holds it, so get()
     * can return null.
     */
    public static WeakReference<InAppIvrCallStorage> instanceRef;

}

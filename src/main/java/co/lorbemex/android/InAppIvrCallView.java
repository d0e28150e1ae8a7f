/*
 * Contract for the in-app IVR call screen: it shows loading, holds and shows the call arguments,
 * and starts a call whose outcome arrives through a String result callback.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.inappivrcall.InAppIvrCallArgs;

import java.util.Map;

public interface InAppIvrCallView {

    void showLoading();

    void showArgs(InAppIvrCallArgs args);

    InAppIvrCallArgs getArgs();

    void startCall(@NonNull String type,
                   String customData,
                   int mRetryTimes,
                   String reason,
                   Map<String, Map<String, Object>> retries,
                   @NonNull ResultCallback<String> resultCallback);
}

/*
 * Declares network calls that fetch a call-waiting config and translated strings through result
 * callbacks, and one that posts translated strings.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

public interface NetworkApi {
    void request(@NonNull String s, int i, @NonNull ResultCallback<CallWaitingConfig> callback);

    void fetch(@NonNull String identity, @NonNull ResultCallback<TranslatedStrings> callback);

    void post(@NonNull String s, @NonNull TranslatedStrings error);
}

package co.lorbemex.android;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * This interface is for receiving requests from UJET's SDK
 */

public interface UjetRequestListener {

    /**
     * Called when UJET's SDK needs push token
     *
     * @return push token for the device
     */
    String onRequestPushToken();

    /**
     * The signed result goes back through callback rather than a return value, so it may arrive
     * later.
     */
    void onSignPayloadRequest(@NonNull Map<String, Object> payload, @NonNull UjetPayloadType type,
                              @NonNull UjetTokenCallback callback);
}

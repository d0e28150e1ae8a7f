/*
 * Handles the reply to sending a text for a smart action. A failure or any non-200 status reports
 * a "failed" text status through SmartActionHelper, and both outcomes cancel the smart action with
 * false.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;
import java.util.Map;

public final class SendTextCallback implements ResponseCallback<Map<?, ?>> {

    public final SmartActionController2 owner;

    public SendTextCallback(SmartActionController2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure(@NonNull HttpRequest request, @NonNull Throwable error) {
        Logger3.logWarning(error, "Send text failed");
        SmartActionHelper.sendInSessionSmartActionStatus(owner.apiClient, owner.repository, "text", "failed");
        owner.cancelSmartAction(false);
    }

    @Override
    public final void onSuccess(@NonNull HttpRequest request, @NonNull HttpResponse2<Map<?, ?>> result) {
        int statusCode = result.getStatusCode();
        if (statusCode == HttpURLConnection.HTTP_OK) {
            Logger3.logInfo("Send text");
        } else {
            Logger3.logWarning("Send text failed with code : %d", statusCode);
            SmartActionHelper.sendInSessionSmartActionStatus(owner.apiClient, owner.repository, "text", "failed");
        }
        owner.cancelSmartAction(false);
    }
}

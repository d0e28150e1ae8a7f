/*
 * Bridges a token request to AuthManager. A token continues JWT authentication under the stored
 * request code; a failure marks that request as completed and broadcasts a close-SDK intent.
 */
package co.lorbemex.android;

import android.content.Intent;

public final class CloseSdkTokenCallback implements UjetTokenCallback {

    public final AuthManager owner;
    public final int requestCode;

    public CloseSdkTokenCallback(AuthManager owner, int requestCode) {
        this.owner = owner;
        this.requestCode = requestCode;
    }

    @Override
    public final void onToken(String token) {
        owner.authenticateWithJwt(requestCode, token);
    }

    @Override
    public final void onError() {
        // Math.max keeps completedCount from moving backward: with a count of 5 and requestCode 3,
        // it stays 5.
        owner.completedCount = Math.max(owner.completedCount, requestCode);

        Intent intent = new Intent("co.lorbemex.broadcast.close_sdk");
        owner.broadcastManager.sendBroadcast(intent);
    }

}

/*
 * Bridges AuthClient results to a LoginCallback. Start stores the callback, registers as a
 * listener and triggers a profile refresh. Each outcome unregisters the handler before forwarding
 * either a token or a mapped LoginErrorKind.
 */
package login.di;

import androidx.annotation.NonNull;
import auth.AuthClient;
import auth.AuthError;
import event.LoginCallback;
import event.LoginErrorKind;
import networking.ProfileClient;

public final class LoginHandler implements AuthClient.AuthCallback {
    public LoginCallback callback;
    public final ProfileClient refresher;
    public final AuthClient authClient;

    public LoginHandler(@NonNull ProfileClient refresher, @NonNull AuthClient authClient) {
        this.refresher = refresher;
        this.authClient = authClient;
    }

    /**
     * Registration comes before refresh, so the handler is already listening if the refresh leads
     * to an auth result; a later start replaces the stored callback.
     */
    public void start(@NonNull LoginCallback callback) {
        this.callback = callback;
        this.authClient.register(this);
        this.refresher.refresh();
    }

    @Override
    public void onSuccess(@NonNull String authToken) {
        // Callback is set only by start, so start must run before any result arrives.
        authClient.unregister(this);
        callback.onSuccess(authToken);
    }

    @Override
    public void onFailure(@NonNull AuthError error) {
        authClient.unregister(this);

        LoginErrorKind kind;
        // For example, INVALID_OAUTH_RESPONSE maps to AUTHORIZATION_FAILURE, and any error outside
        // the two named cases becomes UNKNOWN_ERROR.
        switch (error) {
            case INVALID_OAUTH_RESPONSE:
                kind = LoginErrorKind.AUTHORIZATION_FAILURE;
                break;
            case FIREBASE_CUSTOM_TOKEN_FETCH_FAILURE:
                kind = LoginErrorKind.CUSTOM_TOKEN_FETCH_FAILURE;
                break;
            default:
                kind = LoginErrorKind.UNKNOWN_ERROR;
                break;
        }

        final String errorDescription = error.errorDescription;
        // A null description leaves whatever the kind already holds.
        if (errorDescription != null) {
            kind.errorDescription = errorDescription;
        }

        callback.onFailure(kind);
    }
}

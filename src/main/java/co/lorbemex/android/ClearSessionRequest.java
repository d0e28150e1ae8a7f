/*
 * Use case that, when executed, shows loading on the session pair's secondary view and then
 * reports success at once with an empty response.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

public final class ClearSessionRequest extends UseCase<ClearSessionRequest.ClearSessionRequestParams, ClearSessionRequest.ClearSessionResponse> {

    @NonNull
    public final SessionPair2 session;

    public ClearSessionRequest(@NonNull SessionPair2 session) {
        this.session = session;
    }

    @Override
    public void execute(ClearSessionRequestParams requestParams) {
        // Loading is shown before the callback runs, so the success handler sees the loading state
        // already on screen.
        session.secondary.showLoading();
        callback.onSuccess(new ClearSessionResponse());
    }

    public static final class ClearSessionRequestParams implements RequestModel {
    }

    public static final class ClearSessionResponse implements ResponseModel {
    }
}

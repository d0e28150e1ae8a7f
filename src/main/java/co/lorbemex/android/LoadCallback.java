package co.lorbemex.android;

import androidx.annotation.NonNull;

/**
 * Hands the loaded company settings to the StateChangeHandler's callback; no settings is an error.
 */
public final class LoadCallback implements ResultCallback<CompanySettings> {

    public final StateChangeHandler useCase;

    public LoadCallback(StateChangeHandler useCase) {
        this.useCase = useCase;
    }

    @Override
    public final void onResult(@NonNull CompanySettings settings) {
        useCase.callback.onSuccess(new StateChangeHandler.ResultPayload(settings));
    }

    @Override
    public final void onEmpty() {
        useCase.callback.onError();
    }
}

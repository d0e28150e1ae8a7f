/*
 * Stores in-app IVR call arguments by passing them to the secondary member of a SessionPair2, then
 * reports success at once; the response carries no data.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.inappivrcall.InAppIvrCallArgs;

public final class SaveInAppIvrCallUseCase
        extends UseCase<SaveInAppIvrCallUseCase.SaveInAppIvrCallRequest, SaveInAppIvrCallUseCase.SaveInAppIvrCallResponse> {

    public final SessionPair2 repository;

    public SaveInAppIvrCallUseCase(@NonNull SessionPair2 repository) {
        this.repository = repository;
    }

    @Override
    public final void execute(SaveInAppIvrCallRequest request) {
        repository.secondary.showArgs(request.args);
        // The callback fires synchronously inside execute, before the debug log, so callers see
        // success as soon as showArgs returns.
        callback.onSuccess(new SaveInAppIvrCallResponse());
        Logger.logDebug("SaveInAppIvrCallArgs callId: %d, startFromLink: %s",
                request.args.getCallId(), request.args.isStartedFromLink());
    }

    public static final class SaveInAppIvrCallRequest implements RequestModel {
        public final InAppIvrCallArgs args;

        public SaveInAppIvrCallRequest(@NonNull InAppIvrCallArgs args) {
            this.args = args;
        }
    }

    /**
     * Empty response: success is the only information returned.
     */
    public static final class SaveInAppIvrCallResponse implements ResponseModel {

    }
}

/*
 * Use case that reads the in-app IVR call arguments from the secondary member of the session pair
 * and passes them straight to the callback in an IvrCallEvent; the request carries no data.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.inappivrcall.InAppIvrCallArgs;

public final class IvrCallAction extends UseCase<IvrCallAction.IvrCallRequest, IvrCallAction.IvrCallEvent> {

    public final SessionPair2 ivrCallRepository;

    public IvrCallAction(@NonNull SessionPair2 ivrCallRepository) {
        this.ivrCallRepository = ivrCallRepository;
    }

    @Override
    public final void execute(IvrCallRequest run) {
        // Whatever getArgs returns, null included, is passed on unchanged.
        InAppIvrCallArgs ivrCallArgs = ivrCallRepository.secondary.getArgs();
        callback.onSuccess(new IvrCallEvent(ivrCallArgs));
    }

    public static final class IvrCallEvent implements UseCase.ResponseModel {
        public InAppIvrCallArgs args;

        public IvrCallEvent(InAppIvrCallArgs argsArg) {
            args = argsArg;
        }
    }

    public static final class IvrCallRequest implements UseCase.RequestModel {
    }
}

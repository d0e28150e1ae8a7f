/*
 * Use case that looks up the selected menu id for a key in the repository's cache and reports it
 * through the callback. The request must be a LookupQuery and the repository a MenuRepository2.
 * Each execute reports to the callback exactly once.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

public final class LookupUseCase extends UseCase<UseCase.RequestModel, LookupUseCase.LookupResult> {

    public final Marker3 repository;

    public LookupUseCase(@NonNull Marker3 repository) {
        this.repository = repository;
    }

    @Override
    public final void execute(UseCase.RequestModel requestModel) {
        LookupQuery query = (LookupQuery) requestModel;
        // The repository must be a MenuRepository2; any other Marker3 throws ClassCastException.
        int code = ((MenuRepository2) repository).cache.getSelectedMenuId(query.key);

        // An id of 0 counts as no selection and is reported as an error, not a result.
        if (code == 0) {
            callback.onError();
        } else {
            callback.onSuccess(new LookupResult(code));
        }
    }

    public static final class LookupResult implements UseCase.ResponseModel {
        public final int code;

        public LookupResult(int code) {
            this.code = code;
        }
    }

    public static final class LookupQuery implements UseCase.RequestModel {
        public final String key;

        public LookupQuery(String key) {
            this.key = key;
        }
    }
}

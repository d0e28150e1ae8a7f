/*
 * Use case that reads the stored end user from preferences as JSON and reports it through the
 * inherited callback.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.enduser.EndUser;

public final class EndUserLoader extends UseCase<UseCase.RequestModel, EndUserLoader.EndUserResult> {

    @NonNull
    public final Marker2 storage;

    public EndUserLoader(@NonNull Marker2 storage) {
        this.storage = storage;
    }

    @Override
    public final void execute(RequestModel request) {
        // read the stored end user
        EndUserStorage store = (EndUserStorage) storage;
        // Precondition: storage must be an EndUserStorage, otherwise the cast above throws
        // ClassCastException.
        String json = store.preferences.getString("end_user", null);
        EndUser endUser = store.serializer.deserialize(json, EndUser.class);
        // Missing or unreadable data ends in onError rather than in a result.
        if (endUser != null) {
            callback.onSuccess(new EndUserResult(endUser));
        } else {
            callback.onError();
        }
    }

    public static final class EndUserRequest implements RequestModel {
    }

    public static final class EndUserResult implements ResponseModel {

        @NonNull
        public EndUser endUser;

        public EndUserResult(@NonNull EndUser endUser) {
            this.endUser = endUser;
        }
    }
}

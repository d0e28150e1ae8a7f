/*
 * Use case that saves an end user: execute unpacks the EndUser from EndUserParams and passes it to
 * the repository's saveEndUser.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.enduser.EndUser;

public final class EndUserUpdateTask extends UseCase {

    public Marker2 repository;

    public EndUserUpdateTask(@NonNull Marker2 repository) {
        this.repository = repository;
    }

    @Override
    public final void execute(RequestModel params) {
        // Both casts are preconditions: params must be EndUserParams and repository must be an
        // EndUserStorage, or a ClassCastException is thrown.
        EndUserParams endUserParams = (EndUserParams) params;
        ((EndUserStorage) repository)
                .saveEndUser(endUserParams.endUser);
    }

    public static final class EndUserParams implements RequestModel {
        public @NonNull EndUser endUser;

        public EndUserParams(@NonNull EndUser endUser) {
            this.endUser = endUser;
        }
    }

}

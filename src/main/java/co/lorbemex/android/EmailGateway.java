package co.lorbemex.android;

import androidx.annotation.NonNull;

/**
 * The email data source SendEmailInteractor sends through: one shared instance holding the API.
 */
public final class EmailGateway implements EmptyMarker {

    public static EmailGateway instance;

    public final ApiProvider apiService;

    public EmailGateway(@NonNull ApiProvider apiService) {
        this.apiService = apiService;
    }
}

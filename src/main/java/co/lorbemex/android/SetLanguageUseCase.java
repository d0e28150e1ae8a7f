package co.lorbemex.android;

import androidx.annotation.NonNull;

/**
 * Saves the language the end user picked on the language screen as the end user's "lang", which
 * LanguageManager reads back and checks against the company's languages.
 */
public final class SetLanguageUseCase
        extends UseCase<SetLanguageUseCase.SetLanguageRequest, SetLanguageUseCase.SetLanguageResponse> {

    public final Marker2 endUserStore;

    public SetLanguageUseCase(@NonNull Marker2 endUserStore) {
        this.endUserStore = endUserStore;
    }

    @Override
    public final void execute(SetLanguageRequest request) {
        ((EndUserStorage) endUserStore).saveLanguage(request.language);
        callback.onSuccess(new SetLanguageResponse(request.language));
    }

    public static final class SetLanguageRequest implements RequestModel {
        public final String language;

        public SetLanguageRequest(String language) {
            this.language = language;
        }
    }

    public static final class SetLanguageResponse implements ResponseModel {
        public final String language;

        public SetLanguageResponse(String language) {
            this.language = language;
        }
    }
}

/*
 * Saves a phone number into device storage and reports success after either branch. The store
 * passed in must be a DeviceStorage at runtime, since each branch casts it.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.device.PhoneNumber;

public final class SavePhoneNumberUseCase
        extends UseCase<SavePhoneNumberUseCase.SavePhoneNumberRequest, SavePhoneNumberUseCase.SavePhoneNumberResponse> {

    public final UjetMarker store;

    public SavePhoneNumberUseCase(UjetMarker store) {
        this.store = store;
    }

    @Override
    public final void execute(SavePhoneNumberRequest request) {
        if (!request.isValidated) {
            // Keep a complete stored number unless the new one is validated
            final String phoneStringInfo = ((DeviceStorage) store).prefs.getString("phone_number", null);
            final PhoneNumber phoneInfo = ((DeviceStorage) store).serializer.deserialize(phoneStringInfo, PhoneNumber.class);
            // Example: a stored complete number is kept, while a stored incomplete one, or none at
            // all, is overwritten by the request's number.
            if (phoneInfo == null || !phoneInfo.isComplete()) {
                ((DeviceStorage) store).savePhoneNumber(request.phoneNumber);
            }
        } else {
            ((DeviceStorage) store).savePhoneNumber(request.phoneNumber);
        }
        callback.onSuccess(new SavePhoneNumberResponse());
    }

    public static final class SavePhoneNumberRequest implements RequestModel {

        @NonNull
        public final PhoneNumber phoneNumber;

        public final boolean isValidated;

        /**
         * The single constructor always sets isValidated to true, so requests built through it
         * take the direct save branch.
         */
        public SavePhoneNumberRequest(@NonNull PhoneNumber phoneNumber) {
            this.phoneNumber = phoneNumber;
            isValidated = true;
        }
    }

    public static final class SavePhoneNumberResponse implements ResponseModel {

    }
}

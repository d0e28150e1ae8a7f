/*
 * Use case that reads the stored phone number text from the device storage's preferences under
 * "phone_number" and deserializes it. It reports success only when the result is non-null and
 * complete.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.device.PhoneNumber;

public final class GetPhoneNumberRequest extends UseCase<GetPhoneNumberRequest.PhoneNumberRequestParams, GetPhoneNumberRequest.PhoneNumberResponse> {

    public final UjetMarker storage;

    public GetPhoneNumberRequest(@NonNull UjetMarker storage) {
        this.storage = storage;
    }

    @Override
    public void execute(PhoneNumberRequestParams requestParams) {
        // The storage is cast to DeviceStorage, so passing any other implementation throws
        // ClassCastException when the use case runs.
        DeviceStorage store = (DeviceStorage) storage;
        String phoneNumberJson = store.prefs.getString("phone_number", null);
        PhoneNumber phoneNumber = store.serializer.deserialize(phoneNumberJson, PhoneNumber.class);
        // A missing, unreadable or incomplete number all lead to onError with no detail, so
        // callers cannot tell these cases apart.
        if (phoneNumber != null && phoneNumber.isComplete()) {
            callback.onSuccess(new PhoneNumberResponse(phoneNumber));
        } else {
            callback.onError();
        }
    }

    public static final class PhoneNumberRequestParams implements UseCase.RequestModel {

    }

    /**
     * Carries the number only after the completeness check has passed.
     */
    public static final class PhoneNumberResponse implements UseCase.ResponseModel {

        @NonNull
        public final PhoneNumber phoneNumber;

        public PhoneNumberResponse(@NonNull PhoneNumber phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }
}

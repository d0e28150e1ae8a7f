/*
 * Dials a support number from a use-case result by opening the system dialer with the number
 * filled in, without placing the call itself. A CompanySettings payload with PSTN fallback enabled
 * dials its own number, or the configured fallback number when its own is null. An empty result
 * dials the configured number.
 */
package co.lorbemex.android;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

public final class Dialer implements ResultCallback {

    public final ErrorHandler errorHandler;

    public Dialer(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public final void onResult(@NonNull Object payload) {
        CompanySettings companySettings = (CompanySettings) payload;
        // With PSTN fallback disabled nothing is dialed, and a null configured number also dials
        // nothing.
        if (companySettings.isPstnFallbackEnabled()) {
            if (companySettings.getPhoneNumber() != null) {
                // Fallback to company settings use case response with phone number
                dialNumber(companySettings.getPhoneNumber());
            } else {
                // Fallback to config phone number.
                String phoneNumber = ServiceProvider.provideConfiguration().getFallbackPhoneNumber();
                if(phoneNumber != null){
                    dialNumber(phoneNumber);
                }
            }
        }
    }

    @Override
    public final void onEmpty() {
        String phoneNumber = ServiceProvider.provideConfiguration().getFallbackPhoneNumber();
        if(phoneNumber != null){
            dialNumber(phoneNumber);
        }
    }

    public final void dialNumber(String phoneNumber){
        // Example: the number 123 becomes the URI tel:123 for ACTION_DIAL.
        Intent callIntent =
                new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", phoneNumber)));
        // Needed because startActivity is called on a context that is not an Activity.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        errorHandler.appContext.startActivity(callIntent);
    }
}

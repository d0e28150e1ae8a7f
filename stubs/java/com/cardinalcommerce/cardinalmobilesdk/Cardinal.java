// Stand-in for Cardinal's 3-D Secure SDK entry point (Cardinal's SDK is not served), for the calls
// Braintree's three-d-secure module makes. Device-data setup yields a fresh session id for the
// lookup; the issuer's challenge screen cannot be shown here, so a challenge ends in an error.
package com.cardinalcommerce.cardinalmobilesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalActionCode;
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalChallengeObserver;
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalConfigurationParameters;
import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse;
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalInitService;
import java.util.UUID;

public class Cardinal {
    private static final Cardinal INSTANCE = new Cardinal();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private CardinalConfigurationParameters parameters;

    public static Cardinal getInstance() {
        return INSTANCE;
    }

    public void configure(Context context, CardinalConfigurationParameters parameters) {
        this.context = context.getApplicationContext();
        this.parameters = parameters;
    }

    public void init(String jwt, CardinalInitService service) {
        if (parameters == null) {
            throw new IllegalStateException("Cardinal.configure must be called before init");
        }
        mainHandler.post(() -> {
            if (jwt == null || jwt.split("\\.").length != 3) {
                service.onValidated(new ValidateResponse(CardinalActionCode.ERROR, "Invalid JWT"), null);
            } else {
                service.onSetupCompleted(UUID.randomUUID().toString());
            }
        });
    }

    public void cca_continue(String transactionId, String payload, CardinalChallengeObserver observer) {
        mainHandler.post(() -> observer.getReceiver().onValidated(context,
                new ValidateResponse(CardinalActionCode.ERROR, "The challenge screen is not available"), null));
    }

    public void cleanup() {
        parameters = null;
    }
}

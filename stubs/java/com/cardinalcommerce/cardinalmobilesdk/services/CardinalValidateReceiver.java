// Stand-in for Cardinal's CardinalValidateReceiver (Cardinal's SDK is not served).
package com.cardinalcommerce.cardinalmobilesdk.services;

import android.content.Context;
import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse;

public interface CardinalValidateReceiver {
    void onValidated(Context context, ValidateResponse validateResponse, String serverJwt);
}

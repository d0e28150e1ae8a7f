// Stand-in for Cardinal's CardinalChallengeObserver (Cardinal's SDK is not served): ties a
// challenge to the activity that shows it and to the receiver of its outcome.
package com.cardinalcommerce.cardinalmobilesdk.models;

import androidx.fragment.app.FragmentActivity;
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalValidateReceiver;

public class CardinalChallengeObserver {
    private final FragmentActivity activity;
    private final CardinalValidateReceiver receiver;

    public CardinalChallengeObserver(FragmentActivity activity, CardinalValidateReceiver receiver) {
        this.activity = activity;
        this.receiver = receiver;
    }

    public CardinalValidateReceiver getReceiver() {
        return receiver;
    }
}

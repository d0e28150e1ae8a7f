/*
 * Holds the translated call-waiting text, which the serializer reads from the "call.waiting" key.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

public final class CallWaitingConfig {

    @SerializedName("call.waiting")
    private TranslatedStrings.TranslatedString waiting;

    public TranslatedStrings.TranslatedString getWaiting() {
        return waiting;
    }

}

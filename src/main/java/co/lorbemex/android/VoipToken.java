/*
 * Holds a token string that starts out empty. toString passes the token and the "Voip Provider
 * token: %s" template to StringFormatUtil.format.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

public final class VoipToken {

    @SerializedName("token")
    private String token = "";

    public final String getToken() {
        return this.token;
    }

    public final String toString() {
        return StringFormatUtil.format(new Object[]{this.token}, 1, "Voip Provider token: %s", "format(this, *args)");
    }
}

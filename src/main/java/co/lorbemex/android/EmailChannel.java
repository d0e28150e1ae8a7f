/*
 * Email contact channel read from serialized fields: address, instruction message, deflection type
 * name and a reCAPTCHA flag. It counts as enabled only when the base channel is enabled and the
 * address is a valid email. The deflection type name is turned into a number by matching it
 * against DeflectionTypes names.
 */
package co.lorbemex.android;

import android.util.Patterns;

import co.lorbemex.android.clean.entity.menu.channel.Channel;
import co.lorbemex.android.commons.libs.uson.SerializedName;

public final class EmailChannel extends Channel {

    @SerializedName("email")
    private String email;

    @SerializedName("instruction_message")
    private String instructionMessage;

    @SerializedName("deflection_type")
    private String deflectionType;

    @SerializedName("recaptcha_enabled")
    private final Boolean recaptchaEnabled = false;

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public boolean getEnabled() {
        // All three checks must pass. For example, an empty address or "user@" gives false even
        // when the base flag is on.
        return super.getEnabled()
                && email != null && !email.isEmpty()
                && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // Maps the deflection type name to its numeric type, 0 when no type matches
    public int getDeflectionType() {
        String deflectionType = this.deflectionType;
        // copyFirst(2) gives {1, 2}, so only types 1 and 2 are tried, and the first name that
        // matches wins.
        int[] types = NumberArrays.copyFirst(2);
        int matchedType = 0;
        for (int type : types) {
            if (DeflectionTypes.nameOf(type).equals(deflectionType)) {
                matchedType = type;
                break;
            }
        }
        return matchedType;
    }

    public String getEmail() {
        return email;
    }

    public String getInstructionMessage() {
        return instructionMessage;
    }
}

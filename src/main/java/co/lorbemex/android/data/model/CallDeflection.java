/*
 * Holds which deflection channels are offered, read from JSON through the SerializedName keys and
 * passed between components as a Parcelable. The raw flags come from the data, while the getters
 * decide whether a channel can be used; phone needs a non-empty number as well as its flag.
 */
package co.lorbemex.android.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import co.lorbemex.android.commons.libs.uson.SerializedName;

public class CallDeflection implements Parcelable {

    @SerializedName("email")
    private boolean emailEnabled;

    @SerializedName("phone")
    private boolean phoneEnabled;

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("scheduled_call")
    private boolean scheduledCallEnabled;

    @SerializedName("voicemail")
    private boolean voicemailEnabled;

    @Keep
    public CallDeflection() {}

    private CallDeflection(Parcel in) {
        // Fields are read in the exact order writeToParcel writes them (scheduled call, email,
        // voicemail, phone, number); changing one order without the other mixes up the flags. Any
        // non-zero byte reads as true.
        scheduledCallEnabled = in.readByte() != 0;
        emailEnabled = in.readByte() != 0;
        voicemailEnabled = in.readByte() != 0;
        phoneEnabled = in.readByte() != 0;
        phoneNumber = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    /**
     * Uses the getters, so a phone flag with an empty number does not count: phone true and number
     * "" alone give false.
     */
    public boolean hasEnabledChannel() {
        return isEmailEnabled()
                || isScheduledCallEnabled()
                || isVoicemailEnabled()
                || isPhoneEnabled();
    }

    public boolean isEmailEnabled() {
        return this.emailEnabled;
    }

    public boolean isPhoneEnabled() {
        return this.phoneEnabled && !TextUtils.isEmpty(this.phoneNumber);
    }

    public boolean isScheduledCallEnabled() {
        return this.scheduledCallEnabled;
    }

    public boolean isVoicemailEnabled() {
        return this.voicemailEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (scheduledCallEnabled ? 1 : 0));
        dest.writeByte((byte) (emailEnabled ? 1 : 0));
        dest.writeByte((byte) (voicemailEnabled ? 1 : 0));
        dest.writeByte((byte) (phoneEnabled ? 1 : 0));
        dest.writeString(phoneNumber);
    }

    public static final Creator<CallDeflection> CREATOR = new Creator<CallDeflection>() {
        @Override
        public CallDeflection createFromParcel(Parcel in) {
            return new CallDeflection(in);
        }

        @Override
        public CallDeflection[] newArray(int size) {
            return new CallDeflection[size];
        }
    };

}

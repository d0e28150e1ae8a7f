/*
 * Holds the voice-call and chat channel values bound to the serialized keys shown; only those two
 * have getters, and menu_id is bound but never read here.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

public final class CallChannels {

    @SerializedName("menu_id")
    private int menuId; // Unused

    @SerializedName("voice_call")
    private int voiceCall;

    @SerializedName("chat")
    private int chat;

    public final int getVoiceCall() {
        return voiceCall;
    }

    public final int getChat() {
        return chat;
    }
}

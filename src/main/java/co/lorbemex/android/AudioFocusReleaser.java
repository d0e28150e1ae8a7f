/*
 * Releases the owner's audio focus when run: resets the audio mode to normal, abandons focus with
 * the request object on API 26 and later or with the listener before that, then clears hasFocus.
 */
package co.lorbemex.android;

import android.media.AudioManager;
import android.os.Build;

public final class AudioFocusReleaser implements Runnable {

    public final AudioFocusListener owner;

    public AudioFocusReleaser(AudioFocusListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.audioManager.setMode(AudioManager.MODE_NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            owner.audioManager.abandonAudioFocusRequest(owner.focusRequest);
        } else {
            owner.audioManager.abandonAudioFocus(owner);
        }
        owner.hasFocus = false;
    }
}

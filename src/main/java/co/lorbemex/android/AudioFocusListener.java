/*
 * Turns audio focus changes from the system audio service into two callbacks on an
 * AudioFocusCallback. The constructor looks up the AudioManager and keeps the callback. When focus
 * changes, onAudioFocusChange logs the change. A full or transient gain calls onFocusGain, and a
 * full or transient loss calls onFocusLoss.
 */
package co.lorbemex.android;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import androidx.annotation.NonNull;

public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    @NonNull
    public final AudioFocusCallback listener;

    public final AudioManager audioManager;

    public boolean hasFocus;

    public AudioFocusRequest focusRequest;

    public AudioFocusListener(@NonNull Context context, @NonNull AudioFocusCallback listener) {
        // If the audio service lookup returns null, the constructor only logs a warning and does
        // not throw, so audioManager can be null afterwards.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager == null) {
            Logger2.logWarning("Audio is not available on this device");
        }

        this.listener = listener;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Logger2.logAssert("Audio focus change: AUDIOFOCUS_GAIN");
                listener.onFocusGain();

                break;

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                Logger2.logAssert("Audio focus change: AUDIOFOCUS_GAIN_TRANSIENT");
                listener.onFocusGain();
                break;

            // This gain is only logged and the callback hears nothing, so a listener gets no
            // onFocusGain for it.
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                Logger2.logAssert("Audio focus change: AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                Logger2.logAssert("Audio focus change: AUDIOFOCUS_LOSS");
                listener.onFocusLoss();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Logger2.logAssert("Audio focus change: AUDIOFOCUS_LOSS_TRANSIENT");
                listener.onFocusLoss();
                break;

            // A loss that allows ducking is only logged, so the listener is not told to stop.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Logger2.logAssert("Audio focus change: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;

            // Any other focus value is ignored.
            default:
                break;
        }
    }

    public interface AudioFocusCallback {
        void onFocusLoss();

        void onFocusGain();
    }
}

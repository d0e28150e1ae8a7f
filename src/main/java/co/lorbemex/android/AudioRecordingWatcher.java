/*
 * Watches audio recording configurations and tells the call service its call was interrupted when
 * more than one recording is active.
 */
package co.lorbemex.android;

import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;

import co.lorbemex.android.service.UjetCallService;

import java.util.List;

public final class AudioRecordingWatcher extends AudioManager.AudioRecordingCallback {

    public final UjetCallService callService;

    public AudioRecordingWatcher(UjetCallService callService) {
        this.callService = callService;
    }

    @Override
    public final void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
        // A null list counts as no recordings, and a single recording does not trigger an
        // interruption.
        int count = configs != null ? configs.size() : 0;
        if (count > 1) {
            UjetCallService.onCallInterrupted(callService);
        }
    }
}

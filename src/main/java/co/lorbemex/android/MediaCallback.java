package co.lorbemex.android;

import co.lorbemex.android.commons.domain.MediaFile;

/**
 * Media callback.
 */
public interface MediaCallback {

    /**
     * On media selected.
     */
    void onMediaSelected(MediaFile.Type type);

    /**
     * On media cancelled.
     */
    void onMediaCancelled();

    /**
     * On media error callback.
     */
    void onMediaError(String errorMsg);

    /**
     * On media dismiss callback.
     */
    void onMediaDismissed();
}

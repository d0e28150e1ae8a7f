/*
 * Follows the same flow as OriginalImageCallback: saves the loaded bitmap to a cache file and adds
 * it as a photo thumbnail. When saving returns null or loading fails, it broadcasts a
 * convert-failed intent for the index instead. The difference is the last argument to
 * addPhotoThumbnail, which comes from saveFlag.
 */
package co.lorbemex.android;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.lorbemex.android.commons.domain.MediaFile;

public final class OriginalImageFlagCallback implements BitmapCallback {

    public final int requestId;
    public final boolean saveFlag;
    public final int index;
    public final UploadRepository cameraRef;

    public OriginalImageFlagCallback(UploadRepository outputFile, int index, int requestId) {
        this.cameraRef = outputFile;
        this.index = index;
        this.requestId = requestId;
        // The constructor has no parameter for saveFlag, so it is always false; thumbnails added
        // here pass false where OriginalImageCallback passes true.
        this.saveFlag = false;
    }

    @Override
    public final void onLoaded(@NonNull Bitmap bitmap) {
        String filepath =
                FileUtils.saveBitmapToTempFile(cameraRef.getContext().getCacheDir(), cameraRef.photoFilePrefix(index), bitmap);
        Logger3.logDebug("converted original image %s", filepath);
        if (filepath == null) {
            LocalBroadcastManager.getInstance(cameraRef.getContext()).sendBroadcast(Broadcasts.createConvertFailedIntent(MediaFile.Type.Photo, index));
        } else {
            cameraRef.addPhotoThumbnail(filepath, index, MediaFile.Type.Photo, requestId, saveFlag);
        }
    }

    @Override
    public final void onError() {
        LocalBroadcastManager.getInstance(cameraRef.getContext()).sendBroadcast(Broadcasts.createConvertFailedIntent(MediaFile.Type.Photo, index));
    }
}

/*
 * Receives a loaded photo bitmap and saves it to a temporary file in the context's cache
 * directory, named with the repository's prefix for this index. It then adds the file as a photo
 * thumbnail for the stored request, with the last flag set to true. If saving gives no path, or
 * loading fails, it broadcasts a convert-failed intent for this photo index through
 * LocalBroadcastManager.
 */
package co.lorbemex.android;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.lorbemex.android.commons.domain.MediaFile;

public final class OriginalImageCallback implements BitmapCallback {

    public final int requestId;
    public final int index;
    public final UploadRepository cameraRef;

    public OriginalImageCallback(UploadRepository outputFile, int index, int requestId) {
        this.cameraRef = outputFile;
        this.index = index;
        this.requestId = requestId;
    }

    @Override
    public final void onLoaded(@NonNull Bitmap bitmap) {
        String filepath = FileUtils.saveBitmapToTempFile(cameraRef.getContext().getCacheDir(), cameraRef.photoFilePrefix(index), bitmap);
        Logger3.logDebug("converted original image %s", filepath);
        // A null path from saveBitmapToTempFile counts as a failed save.
        if (filepath == null) {
            LocalBroadcastManager.getInstance(cameraRef.getContext()).sendBroadcast(Broadcasts.createConvertFailedIntent(MediaFile.Type.Photo, index));
        } else {
            cameraRef.addPhotoThumbnail(filepath, index, MediaFile.Type.Photo, requestId, true);
        }
    }

    @Override
    public final void onError() {
        LocalBroadcastManager.getInstance(cameraRef.getContext()).sendBroadcast(Broadcasts.createConvertFailedIntent(MediaFile.Type.Photo, index));
    }
}

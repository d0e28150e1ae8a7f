/*
 * Capture callback that stores the bitmap on the controller and shows it in the preview dialog if
 * that dialog is still added.
 */
package co.lorbemex.android;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import co.lorbemex.android.app.request.screenshot.preview.ScreenshotPreviewDialogFragment;

public final class ScreenshotPreviewCallback implements ViewMarker {

    public final ScreenshotController owner;

    public ScreenshotPreviewCallback(ScreenshotController owner) {
        this.owner = owner;
    }

    public final void onScreenshotCaptured(@NonNull Bitmap bitmap) {
        // Stored even when the dialog is gone, so a later showPreview reuses it without another
        // capture.
        owner.screenshot = bitmap;

        // Check if the dialog is still active
        if (((ScreenshotPreviewDialogFragment) owner.dialog).isAdded()) {
            ((ScreenshotPreviewDialogFragment) owner.dialog).screenshotView.setImageBitmap(bitmap);
            ((ScreenshotPreviewDialogFragment) owner.dialog).setScreenshotVisible(true);
        }
    }
}

/*
 * Holds the captured screenshot bitmap and the preview dialog, which every use casts to
 * ScreenshotPreviewDialogFragment. showPreview reuses a cached bitmap or captures the last
 * activity's root view, with ScreenshotPreviewCallback storing the result. sendScreenshot moves
 * selected screenshot media to pending and broadcasts the upload, and cancel reports or cancels
 * the photo smart action. sendScreenshot and cancel both end in dismissPreview, which closes the
 * dialog and recycles the bitmap.
 */
package co.lorbemex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.lorbemex.android.app.request.screenshot.preview.ScreenshotPreviewDialogFragment;
import co.lorbemex.android.commons.domain.MediaFile;
import co.lorbemex.android.data.LocalRepository;
import co.lorbemex.android.internal.UjetInternal;

/**
 * Does the necessary orchestration for taking or uploading screenshots.
 */
public final class ScreenshotController {

    public Bitmap screenshot;
    public boolean isSent;
    @NonNull public final Context context;
    @NonNull public final LocalRepository repository;
    public final ChatViewBase dialog;
    public final UploadRepository mediaStore;
    public final UjetApi requestTracker;

    public ScreenshotController(@NonNull Context context,
                                @NonNull LocalRepository repository,
                                UploadRepository mediaStore,
                                @NonNull UjetApi requestTracker,
                                @NonNull ChatViewBase dialog) {
        this.context = context;
        this.repository = repository;
        this.dialog = dialog;
        this.mediaStore = mediaStore;
        this.requestTracker = requestTracker;
    }

    public final void cancel() {
        // An agent-requested action gets a canceled status sent back through the API; otherwise
        // the photo smart action is cancelled locally.
        if (repository.isOngoingSmartActionAgentRequest()) {
            SmartActionHelper.sendInSessionSmartActionStatus(requestTracker, repository, "photo", "canceled");
        } else {
            SmartActionHelper.cancelSmartAction("photo");
        }

        repository.clearOngoingSmartAction();
        dismissPreview();
    }

    public final void dismissPreview() {
        if (((ScreenshotPreviewDialogFragment) dialog).isAdded()) {
            ((ScreenshotPreviewDialogFragment) dialog).dismiss();
        }

        // Recycling frees the pixel memory; nulling the field makes the next showPreview capture
        // afresh instead of using a recycled bitmap.
        if (screenshot != null) {
            screenshot.recycle();
            screenshot = null;
        }
    }

    public final void sendScreenshot() {
        // Without an upload repository there is nothing to send.
        if (mediaStore == null) return;

        final MediaFile.Status selected = MediaFile.Status.Selected;
        // This local is the media type and shadows the Bitmap field of the same name within this
        // method.
        final MediaFile.Type screenshot = MediaFile.Type.Screenshot;

        if (mediaStore.countByStatusAndType(selected, screenshot) == 0) {
            Logger3.logVerbose("No screenshot to send");
            return;
        }

        mediaStore.changeStatus(selected, MediaFile.Status.Pending, screenshot);

        Intent intent = new Intent();
        intent.setAction("co.lorbemex.android.SMART_ACTION.UPLOAD_SCREENSHOT");
        // The local broadcast and the upload call are both sent after the status change, and the
        // preview is dismissed last.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);

        Broadcasts.sendUploadMedias(context, screenshot);

        dismissPreview();
    }

    public final void showPreview() {
        // Without an upload repository the flow is cancelled rather than showing a preview that
        // sendScreenshot could not send.
        if (mediaStore == null) {
            cancel();
            return;
        }

        if (screenshot != null) {
            if (((ScreenshotPreviewDialogFragment) dialog).isAdded()) {
                ((ScreenshotPreviewDialogFragment) dialog).screenshotView.setImageBitmap(screenshot);
                ((ScreenshotPreviewDialogFragment) dialog).setScreenshotVisible(true);
            }
        } else {
            // The image is hidden while a new capture is taken.
            if (((ScreenshotPreviewDialogFragment) dialog).isAdded()) {
                ((ScreenshotPreviewDialogFragment) dialog).setScreenshotVisible(false);
            }

            Activity activity = UjetInternal.getLastActivity();

            if (activity != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                PixelCopyHelper.captureRootView(activity, handler, new ScreenshotPreviewCallback(this));
            } else {
                // With no activity to capture, ScreenshotDialogFinder is posted to run 100 ms
                // later.
                MainThread.postDelayed(new ScreenshotDialogFinder(this), 100L);
            }
        }
    }
}

/*
 * Captures an activity window as a bitmap and hands it to the callback, which is cast to
 * ScreenshotPreviewCallback. Every failure path calls cancel on that callback's owner instead of
 * delivering a bitmap. On API 26 and later the copy runs through PixelCopy and reports back on the
 * given handler; earlier versions read the root view's drawing cache synchronously.
 */
package co.lorbemex.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

/*
    Utility class for taking screenshots of an activity's window
 */
public final class PixelCopyHelper {

    /*
        Before API 26 PixelCopy isn't available, so screenshots will be taken from
        the drawing cache.
     */
    public static void captureRootView(
            @NonNull final Activity activity,
            @NonNull final Handler handler,
            @NonNull final ViewMarker callback) {

        // A missing window or root view cancels the request before any bitmap is allocated.
        final Window window = activity.getWindow();
        if (window == null) {
            ((ScreenshotPreviewCallback) callback).owner.cancel();
            return;
        }
        final View rootView = window.getDecorView().getRootView();

        // Check if it is ok to proceed
        if (rootView == null) {
            ((ScreenshotPreviewCallback) callback).owner.cancel();
            return;
        }

        if (Build.VERSION.SDK_INT >= 26) {
            // The bitmap matches the root view's current width and height in ARGB_8888.
            final Bitmap screenshot = Bitmap.createBitmap(
                    rootView.getWidth(),
                    rootView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            try {
                // The copy runs asynchronously, and its listener is invoked on the supplied
                // handler.
                PixelCopy.request(
                        window,
                        screenshot,
                        new PixelCopy.OnPixelCopyFinishedListener() {
                            @Override
                            public final void onPixelCopyFinished(int copyResult) {
                                if (copyResult == PixelCopy.SUCCESS) {
                                    ((ScreenshotPreviewCallback) callback).onScreenshotCaptured(screenshot);
                                } else {
                                    ((ScreenshotPreviewCallback) callback).owner.cancel();
                                }
                            }
                        },
                    handler);
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException here is logged and the request is cancelled.
                e.printStackTrace();
                ((ScreenshotPreviewCallback) callback).owner.cancel();
            }
        } else {
            // The previous drawing-cache setting is kept so that both the success and the failure
            // path can restore it.
            final boolean saved = rootView.isDrawingCacheEnabled();
            rootView.setDrawingCacheEnabled(true);
            rootView.buildDrawingCache();
            // A null cache cancels the request after the view is put back to its earlier cache
            // state.
            if (rootView.getDrawingCache() == null) {
                rootView.setDrawingCacheEnabled(saved);
                rootView.destroyDrawingCache();
                ((ScreenshotPreviewCallback) callback).owner.cancel();
                return;
            }

            // The bitmap is taken before destroyDrawingCache runs on the next lines.
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(saved);
            rootView.destroyDrawingCache();

            ((ScreenshotPreviewCallback) callback).onScreenshotCaptured(bitmap);
        }
    }

}

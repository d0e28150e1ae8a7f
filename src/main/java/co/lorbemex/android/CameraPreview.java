/*
 * SurfaceView that shows a live Camera preview and sizes itself to the preview's aspect ratio. The
 * constructor registers the view as its holder's callback. surfaceCreated and surfaceChanged
 * attach the camera to the holder and start the preview, swallowing camera errors, and
 * surfaceDestroyed unregisters the callback. onMeasure fits the view inside the measure specs once
 * previewWidth and previewHeight are non-zero.
 */
package co.lorbemex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A basic Camera preview class
 */
@SuppressLint("ViewConstructor")
public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public int previewWidth = 0;
    public int previewHeight = 0;
    public final Camera camera;
    public final SurfaceHolder holder;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        // Until both preview sizes are known the view takes the full spec size; this also keeps
        // the divisions below from dividing by zero.
        if (previewWidth == 0 || previewHeight == 0) {
            setMeasuredDimension(width, height);
            return;
        }

        // Example: spec 1080x1920 with preview 640x480 gives scaledWidth 2560, too wide, so the
        // view becomes 1080x810; spec 1080x600 gives scaledWidth 800 and the view becomes 800x600.
        // Integer division truncates.
        final int scaledWidth = height * previewWidth / previewHeight;
        if (width < scaledWidth) {
            setMeasuredDimension(width, previewHeight * width / previewWidth);
        } else {
            setMeasuredDimension(scaledWidth, height);
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (this.holder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            // The preview must be stopped before the display is reset; if none is running the
            // exception is ignored.
            camera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }

        // start preview with new settings
        try {
            camera.setPreviewDisplay(this.holder);
            camera.startPreview();

        } catch (Exception e) {
            new StringBuilder("Error starting camera preview: ").append(e.getMessage());
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Throwable e) {
            new StringBuilder("Error setting camera preview: ").append(e.getMessage());
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        this.holder.removeCallback(this);
    }
}

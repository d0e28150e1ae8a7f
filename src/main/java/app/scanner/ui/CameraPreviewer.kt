package app.scanner.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import androidx.lifecycle.LifecycleOwner
import camera.ImageResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Responsible for managing the lifecycle of the camera preview.
 */
interface CameraPreviewer {

    /**
     * Starts the camera preview for the [imageStream] within the [viewFinder], bound to the
     * [lifecycleOwner].
     *
     * The [coroutineScope] runs the work of the preview.
     */
    fun start(
        context: Context,
        imageStream: Flow<ImageResult<Bitmap>>,
        viewFinder: Rect,
        lifecycleOwner: LifecycleOwner,
        coroutineScope: CoroutineScope,
    )

    /**
     * Stops the camera preview.
     */
    fun stop()
}

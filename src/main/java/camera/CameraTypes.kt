package camera

/** Told when the camera cannot be used. */
interface ErrorListener {
    fun onCameraUnsupported(cause: Throwable)
    fun onCameraOpenError(cause: Throwable)
}

/** One image from the camera stream. */
class ImageResult<ImageType>(val image: ImageType)

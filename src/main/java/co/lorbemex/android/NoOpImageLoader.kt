/*
 * Every builder method returns this same instance without change, so chained calls keep working,
 * while into and callback do nothing, so no image is loaded and the listener is never invoked.
 */
package co.lorbemex.android

import android.net.Uri
import android.widget.ImageView

/**
 * An implementation of ImageLoader that displays nothing at all.
 */
class NoOpImageLoader : ImageLoader() {
    override fun reset(): ImageRequestBuilder {
        return this
    }

    override fun error(v: Int): ImageRequestBuilder {
        return this
    }

    override fun placeholder(v: Int): ImageRequestBuilder {
        return this
    }

    override fun size(width: Int, height: Int): ImageRequestBuilder {
        return this
    }

    override fun fromUri(uri: Uri?): ImageRequestBuilder {
        return this
    }

    override fun fromPath(path: String?): ImageRequestBuilder {
        return this
    }

    override fun into(imageView: ImageView) {}

    override fun callback(listener: BitmapCallback) {}
}

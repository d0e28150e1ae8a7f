/*
 * Loads an image URL into the ImageView with a placeholder; a null URL makes the view INVISIBLE
 * without loading, and a null context falls back to NoOpImageLoader.
 */
package co.lorbemex.android

import android.view.View
import android.widget.ImageView

fun ImageView.loadImage(url: String?, placeholderDrawableId: Int) {
    if (url == null) {
        this.visibility = View.INVISIBLE
        return
    }
    val loader = context?.let { ImageRequestBuilder(it) } ?: NoOpImageLoader()

    loader.fromPath(url)
            .placeholder(placeholderDrawableId)
            .into(this)
}

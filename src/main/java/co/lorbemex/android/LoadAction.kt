package co.lorbemex.android

/**
 * One queued bitmap load of [BitmapLoader2]: the cache key, the files to try in order, the
 * decoder, the filters/caches that see the decoded bitmap, and the callback.
 */
internal class LoadAction {
    /** The cache key of the bitmap (the hashed path). */
    var url: String? = null
    var callback: BitmapCallback? = null
    var decoder: ImageDecoder? = null
    val files: MutableList<FilePayload> = ArrayList()
    val listeners: MutableList<BitmapFilter> = ArrayList()
    /** Corner radius in pixels; 0 keeps the corners square. */
    var roundCorners: Int = 0
    var priority: Int = 0
}

/**
 * A source the loader reads a bitmap file from.
 */
internal typealias FilePayload = FileProvider2

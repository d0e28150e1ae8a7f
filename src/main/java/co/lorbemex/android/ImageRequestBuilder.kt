/*
 * Fluent builder that collects an image source, target size, priority and fallback drawable, then
 * turns them into a load job queued on BitmapLoader2. Calling into or callback ends the chain by
 * calling submit. submit first tries to answer from the memory cache under a hashed key; otherwise
 * it assembles the file sources, cache listeners and decoder for a new job. The setters only
 * change fields, so they take effect only when called before into or callback.
 */
package co.lorbemex.android

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat

open class ImageRequestBuilder : ImageSourceFactory, ImageRequestBuilder2 {
    companion object {
        private val defaults = Defaults()
    }

    class Defaults

    private var path: String? = null
    private var uri: Uri? = null
    /**
     * Holds the requested width in start and the height in end.
     */
    private val range = Range()
    private var memoryCacheEnabled = true
    private var diskCacheEnabled = true
    private var priority = 0
    private var placeholderResId = 0
    private val context: Context?
    private val resources: Resources?

    constructor() {
        context = null
        resources = null
    }

    constructor(context: Context) {
        this.context = context
        resources = context.resources
    }

    open override fun fromPath(path: String?): ImageRequestBuilder2 {
        this.path = path
        return this
    }

    open override fun fromUri(uri: Uri?): ImageRequestBuilder2 {
        this.uri = uri
        return this
    }

    open override fun priority(priority: Int) : ImageRequestBuilder2{
        this.priority = priority
        return this
    }

    /**
     * The drawable shown while loading; the same resource as [error].
     */
    open override fun placeholder(resId: Int): ImageRequestBuilder2 = error(resId)

    open override fun error(resId: Int) : ImageRequestBuilder2{
        this.placeholderResId = resId
        return this
    }

    /**
     * Only turns off disk caching; submit then uses DiskBitmapCache in place of BitmapCacheWriter.
     */
    open override fun reset(): ImageRequestBuilder2{
        diskCacheEnabled = false
        return this
    }

    open override fun callback(listener: BitmapCallback) {
        submit(listener)
    }

    open override fun size(width: Int, height: Int) : ImageRequestBuilder2{
        range.start = width
        range.end = height
        return this
    }

    open override fun into(imageView: ImageView) {
        submit(ImageViewTarget(imageView))
    }

    private fun submit(callback: BitmapCallback) {
        // A set path wins over uri. With neither set, the key is built from the text "null" and
        // the method returns further down for lack of a source.
        val p = path ?: uri.toString()
        // The size is part of the key only when both sides are positive; e.g. path p at 200x100
        // hashes "p_200x100", so different sizes of one image are cached separately.
        val key = if (range.end > 0 && range.start > 0) {
            CacheKeyGenerator.hashPath("${p}_${range.start}x${range.end}")
        } else {
            CacheKeyGenerator.hashPath(p)
        }

        // A memory hit is delivered immediately on the calling thread, and no job is queued.
        BitmapMemoryCache.get(key)?.also {

            listOfNotNull(null, callback)
                    .forEach { listener ->
                        listener.onLoaded(it)
                    }
            return
        }

        // A uri gives UriToCacheFile, a path starting with "http" gives CachedImageFile, and any
        // other path gives LocalFileProvider. With no source at all the request is dropped.
        val input =
                (uri?.let {
                    UriToCacheFile(context, it, key)
                } ?: path?.takeIf { it.startsWith("http") }?.let {
                    CachedImageFile(context, it, key)
                } ?: path?.let {
                    LocalFileProvider(it)
                } ?: return).run { arrayListOf(this) }

        // When memory caching is off, BitmapCacheEvictor is added in place of BitmapMemoryCache.
        val memCache = memoryCacheEnabled.takeIf { it }?.let { BitmapMemoryCache(key) }
                ?: BitmapCacheEvictor(key)

        val diskCache = diskCacheEnabled.takeIf { it }?.let { BitmapCacheWriter(context, path, key) }
                ?: DiskBitmapCache(context, path, key)

        val job = LoadAction().apply {
            url = key
            // CachedFileResolver is added before the chosen source, so it is first in files.
            files.add(CachedFileResolver(context, path, key))
            files.addAll(input)
            decoder = ImageDecoder(range)
            listeners.add(memCache)
            listeners.add(diskCache)
            priority = this@ImageRequestBuilder.priority
            this.callback = ListenerGroup(listOfNotNull(null, callback))
        }

        BitmapLoader2.apply {
            // Adding the job and calling processNext under the jobQueue lock keeps other threads
            // from changing the queue between the two steps.
            synchronized(jobQueue) {
                jobQueue.add(job)
                processNext()
            }
        }
    }

    class ListenerGroup(
            val listeners: List<BitmapCallback>
    ) : BitmapCallback {
        override fun onError() {
            listeners.forEach { it.onError() }
        }

        override fun onLoaded(bitmap: Bitmap) {
            listeners.forEach { it.onLoaded(bitmap) }
        }
    }

    inner class ImageViewTarget(val imageView: ImageView):BitmapCallback{
        override fun onLoaded(bitmap: Bitmap) {
            imageView.setImageBitmap (bitmap)
        }

        override fun onError() {
            // The placeholder drawable is set only when a resource id was given and the builder
            // was created with a Context.
            placeholderResId.takeIf { it != 0 }?.let { resId ->
                resources?.let { res->
                    context?.let { ctx->
                        imageView.setImageDrawable(ResourcesCompat.getDrawable(res, resId, ctx.theme))
                    }
                }
            }
        }
    }
}

/**
 * The chat and image views name the image request builder ImageLoader.
 */
typealias ImageLoader = ImageRequestBuilder

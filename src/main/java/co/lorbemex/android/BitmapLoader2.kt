package co.lorbemex.android

import android.graphics.Bitmap
import java.io.File
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Loads queued bitmaps on a background thread pool.
 */
internal object BitmapLoader2 {

    /**
     * Every access to this queue in the shown code holds the queue's own monitor.
     */
    val jobQueue = LinkedList<LoadAction>()

    /**
     * Uses half of the available processors, at least one thread.
     */
    private val executor: ExecutorService =
        Runtime.getRuntime().availableProcessors().let { availableProcessors ->
            Executors.newFixedThreadPool(if (availableProcessors > 1) availableProcessors / 2 else 1)
        }

    private fun drainQueue() {
        synchronized(jobQueue) {
            processNext()
        }
    }

    /**
     * Callers must hold the jobQueue lock. Each call takes one action, and an action with a null
     * url is dropped without any callback.
     */
    fun processNext() {
        if (jobQueue.isEmpty()) {
            return
        }

        val action = jobQueue.poll() ?: return
        action.url?.let { url ->
            // first check if bitmap is available in memory
            val bitmap: Bitmap? = BitmapMemoryCache.get(url)
            // Cache hits are also posted to the main thread, so callbacks always run there.
            if (bitmap != null) {
                MainThread.post { deliverBitmap(action, bitmap) }
            }
            else {
                // On a cache miss, decoding runs on the pool. The runnable drains the queue again
                // when it finishes.
                executor.execute(BitmapLoadRunnable(action))
            }
        }
        if (action.url == null) {
            processNext()
        }
    }

    /**
     * Delivers results to the successful action
     * on the main thread.
     */
    private fun deliverBitmap(action: LoadAction, bitmap: Bitmap) {
        // This version is used for memory-cache hits from processNext and takes the lock before
        // moving on.
        action.callback?.onLoaded(bitmap)
        synchronized(jobQueue) {
            processNext()
        }
    }

    /**
     * Bitmap loading task for the given action.
     *
     * Delivers results to the successful action
     * on the main thread.
     */
    private class BitmapLoadRunnable(private val action: LoadAction) : Runnable {

        /** Posts successful loads to the main thread */
        private fun postSuccess(bitmap: Bitmap) {
            // This resolves to the companion's deliverBitmap, not the outer object's version.
            MainThread.post { deliverBitmap(action, bitmap) }
        }

        /** Posts failed loads to the main thread */
        private fun postFailure() {
            MainThread.post { deliverFailure(action) }
        }

        /**
         * If the url is null or roundCorners returns null, nothing is posted, so the callback gets
         * neither success nor error.
         */
        override fun run() {
            try {
                val url = action.url
                val finalBitmap: Bitmap?

                if (url == null) {
                    finalBitmap = null
                } else {
                    // avoid loading the bitmap if it exists in the memory cache
                    val bitmapFromCache: Bitmap? = BitmapMemoryCache.get(url)
                    // The cache is checked again because another load may have filled it after
                    // this action was queued.
                    if (bitmapFromCache != null) {
                        postSuccess(bitmapFromCache)
                        // early exit
                        return
                    }

                    // load bitmap from disk now
                    val decoder = action.decoder
                    if (decoder == null) {
                        postFailure()
                        // early exit
                        return
                    }

                    // choose the first file that exists
                    var file: File? = null
                    // The order of files sets the priority, and the first payload that returns a
                    // file wins.
                    for (payload: FilePayload in action.files) {
                        file = payload.getFile()
                        if (file != null) {
                            break
                        }
                    }
                    if (file == null) {
                        postFailure()
                        // early exit
                        return
                    }

                    // create decode bitmap from the chosen file
                    val loadedBitmap: Bitmap = decoder.decodeFile(file) ?: run {
                        postFailure()
                        // early exit
                        return
                    }

                    // apply filters
                    action.listeners
                            .forEach {
                                try {
                                    // The result of isValid does not affect the load. A filter
                                    // that throws is printed and skipped.
                                    it.isValid(loadedBitmap)
                                } catch (failure: Exception) {
                                    // ignore invalid filters
                                    failure.printStackTrace()
                                }
                            }

                    // round corners if any
                    finalBitmap = decoder.roundCorners(loadedBitmap, action.roundCorners)
                }

                finalBitmap?.let {
                    postSuccess(it)
                }
            } catch (failure: Exception) {
                // Any exception during the load becomes an error callback.
                postFailure()
            } finally {
                // new load activities can be initatiated now
                drainQueue()
            }
        }

        /**
         * These run on the main thread through MainThread.post, and each starts the next queued
         * action after the callback returns.
         */
        companion object {
            /** Delivers results to the successful action on the main thread */
            private fun deliverBitmap(action: LoadAction, bitmap: Bitmap) {
                action.callback?.onLoaded(bitmap)
                drainQueue()
            }

            /** Delivers error to the unsuccessful action on the main thread */
            private fun deliverFailure(action: LoadAction) {
                action.callback?.onError()
                drainQueue()
            }
        }
    }
}

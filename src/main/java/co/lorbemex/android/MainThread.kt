package co.lorbemex.android

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main (UI) thread.
 */
object MainThread {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun post(runnable: Runnable) {
        handler.post(runnable)
    }

    @JvmStatic
    fun post(runnable: Runnable, delayMillis: Long) {
        handler.postDelayed(runnable, delayMillis)
    }

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        handler.postDelayed(runnable, delayMillis)
    }

    /**
     * Runs at once when called on the main thread, else posts.
     */
    @JvmStatic
    fun execute(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else handler.post(runnable)
    }

    @JvmStatic
    fun run(runnable: Runnable) = execute(runnable)

    @JvmStatic
    fun runOnMainThread(runnable: Runnable) = execute(runnable)
}

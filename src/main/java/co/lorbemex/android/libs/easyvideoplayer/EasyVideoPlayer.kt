package co.lorbemex.android.libs.easyvideoplayer

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.VideoView
import co.lorbemex.android.ChatViewCallbacks

/**
 * Plays one video with the platform controls and reports to its callback: loading when a source
 * is set, finished at the end, and a failed load as an exception.
 */
class EasyVideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var callback: ChatViewCallbacks? = null
    private val videoView = VideoView(context)

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        videoView.setMediaController(MediaController(context).also { it.setAnchorView(videoView) })
        videoView.setOnPreparedListener { videoView.start() }
        videoView.setOnCompletionListener { callback?.onFinished() }
        videoView.setOnErrorListener { _, what, extra ->
            callback?.onLoadFailed(IllegalStateException("Video playback failed ($what, $extra)"))
            true
        }
    }

    fun setCallback(callback: ChatViewCallbacks) {
        this.callback = callback
    }

    fun setSource(source: Uri) {
        callback?.onConnecting()
        videoView.setVideoURI(source)
    }
}

/*
 * Plays a chain of chat audio messages. On construction it fetches the chat strings, takes the
 * intro, prompt and outro audio URLs from them and downloads each file into the cache directory.
 * Playback is driven by phase: playIntro moves to WAIT_PROMPT, then goes on to playPrompt when
 * autoAdvance is set and to finish otherwise. finish switches to PENDING, streams the pending
 * audio or falls back to the outro, and ends at FINISH. A play step acts only when both the phase
 * and its file status allow it.
 */
package co.lorbemex.android

import android.content.Context
import android.webkit.URLUtil

import co.lorbemex.android.common.TaskCallback

import java.io.File

internal class MessageAudioController(
    context: Context,
    val useCases: TaskExecutor,
    val audibleMessagesUseCase: ChatInitUseCase
) {

    val appContext: Context = context.applicationContext
    val player: AudioPlayer = AudioPlayer()

    var listener: OnCompleteListener? = null

    /**
     * Uses the playback phase constants. The *FileStatus fields use the download-state constants
     * instead; their numbers overlap, so a phase must never be compared with a file status.
     */
    var phase: Int = PHASE_IDLE

    var introAudioUrl: String? = null
    var introAudioId: String? = null
    var promptAudioUrl: String? = null
    var promptAudioId: String? = null
    var outroAudioUrl: String? = null
    var outroAudioId: String? = null
    var introFileStatus: Int = 0
    var promptFileStatus: Int = 0
    var outroFileStatus: Int = 0
    var autoAdvance: Boolean = false
    var pendingAudioId: String? = null


    interface OnCompleteListener {
        fun onComplete()
    }

    /**
     * Fetching starts at construction, so the downloads are already under way before any play
     * call.
     */
    init {
        fetchAudibleMessages()
    }

    fun fetchAudibleMessages() {
        // While a status is INITIAL or DOWNLOAD_INTRO, the play methods do nothing, because they
        // act only on FILE_READY or ERROR.
        introFileStatus = PHASE_INITIAL
        promptFileStatus = PHASE_INITIAL
        outroFileStatus = PHASE_INITIAL

        useCases.executeWithCallback(audibleMessagesUseCase,
            ChatInitUseCase.ChatInitRequest(false),
            object : UseCaseHandler.ResponseListener<ChatInitUseCase.ChatInitResponse> {
                override fun onSuccess(response: ChatInitUseCase.ChatInitResponse) {
                    val strings = response.strings
                    introAudioUrl = strings.connecting.audioUrl
                    promptAudioUrl = strings.recording.audioUrl
                    // The outro uses the waiting audio and falls back to the holding audio when
                    // waiting is null.
                    outroAudioUrl = strings.waiting?.audioUrl ?: strings.holding.audioUrl

                    introFileStatus = PHASE_DOWNLOAD_INTRO
                    val introFileName = URLUtil.guessFileName(introAudioUrl, null, null)
                    val introFilePath = File(appContext.applicationContext.cacheDir.absolutePath, introFileName)
                    // The intro and prompt downloads get a 10000 timeout; the outro gets 300000.
                    FileDownloader.download(introAudioUrl, introFilePath.absolutePath, 10000,
                        RecordingFileCallback(this@MessageAudioController))

                    promptFileStatus = PHASE_DOWNLOAD_INTRO
                    val promptFileName = URLUtil.guessFileName(promptAudioUrl, null, null)
                    val promptFilePath = File(appContext.applicationContext.cacheDir.absolutePath, promptFileName)
                    FileDownloader.download(promptAudioUrl, promptFilePath.absolutePath, 10000,
                        PlaybackFileCallback(this@MessageAudioController))

                    outroFileStatus = PHASE_DOWNLOAD_INTRO
                    val outroFileName = URLUtil.guessFileName(outroAudioUrl, null, null)
                    val outroFilePath = File(appContext.applicationContext.cacheDir.absolutePath, outroFileName)
                    FileDownloader.download(outroAudioUrl, outroFilePath.absolutePath, 300000,
                        FileDownloadCallback(this@MessageAudioController))
                }

                // Trace with phase WAIT_INTRO and autoAdvance set: every step sees ERROR, so the
                // intro and prompt are skipped, finish runs, there is no pending id, the outro is
                // skipped and the phase ends at FINISH.
                override fun onError() {
                    introFileStatus = PHASE_ERROR
                    promptFileStatus = PHASE_ERROR
                    outroFileStatus = PHASE_ERROR

                    playIntro()
                }
            })
    }

    fun playIntro() {
        if (phase != PHASE_WAIT_INTRO) {
            return
        }

        // Any other status leaves the phase unchanged, so playIntro must be called again once the
        // download resolves, for example through advancePhase.
        if (introFileStatus == PHASE_FILE_READY) {
            // Playback success and failure advance the same way, so a file that won't play does
            // not stall the chain.
            player.playFile(introAudioId, false, object : TaskCallback<Void?> {
                override fun onTaskSuccess(value: Void?) {
                    phase = PHASE_WAIT_PROMPT
                    if (autoAdvance) {
                        playPrompt()
                    } else {
                        finish()
                    }
                }

                override fun onTaskFailure() {
                    phase = PHASE_WAIT_PROMPT
                    if (autoAdvance) {
                        playPrompt()
                    } else {
                        finish()
                    }
                }
            })
        } else if (introFileStatus == PHASE_ERROR) {
            phase = PHASE_WAIT_PROMPT
            if (autoAdvance) {
                playPrompt()
            } else {
                finish()
            }
        }
    }

    fun playPrompt() {
        if (phase != PHASE_WAIT_PROMPT) {
            return
        }

        if (promptFileStatus == PHASE_FILE_READY) {
            player.playFile(promptAudioId, false, object : TaskCallback<Void?> {
                override fun onTaskSuccess(value: Void?) {
                    finish()
                }

                override fun onTaskFailure() {
                    finish()
                }
            })
        } else if (promptFileStatus == PHASE_ERROR) {
            finish()
        }
    }

    /**
     * There is no phase guard here. playPending reaches this method when no pending id exists or
     * when streaming fails.
     */
    fun playOutro() {
        if (outroFileStatus == PHASE_FILE_READY) {
            player.playFile(outroAudioId, true, object : TaskCallback<Void?> {
                override fun onTaskSuccess(value: Void?) {
                    phase = PHASE_FINISH
                }

                override fun onTaskFailure() {
                    phase = PHASE_FINISH
                }
            })
        } else if (outroFileStatus == PHASE_ERROR) {
            phase = PHASE_FINISH
        }
    }

    fun playPending() {
        if (phase != PHASE_PENDING) {
            return
        }

        // The field is copied into a local so that the null check holds for the call below.
        val pendingAudioId = pendingAudioId
        if (pendingAudioId != null) {
            // A successful stream ends at FINISH and skips the outro.
            player.streamAudio(pendingAudioId, object : TaskCallback<Void?> {
                override fun onTaskSuccess(value: Void?) {
                    phase = PHASE_FINISH
                }

                override fun onTaskFailure() {
                    playOutro()
                }
            })
        } else {
            playOutro()
        }
    }

    fun finish() {
        phase = PHASE_PENDING
        playPending()
        // onComplete fires as soon as playPending returns, not from the player callbacks.
        listener?.onComplete()
    }

    companion object {

        /**
         * Only retries playIntro, which still depends on the phase and on the intro status.
         */
        fun advancePhase(controller: MessageAudioController) {
            controller.playIntro()
        }
    }

}

// Download states of the audio files
private const val PHASE_INITIAL = 1
/**
 * Only the *FileStatus fields hold these.
 */
private const val PHASE_DOWNLOAD_INTRO = 2
private const val PHASE_FILE_READY = 3
private const val PHASE_ERROR = 4

// Playback phases
private const val PHASE_IDLE = 1
/**
 * Only the phase field holds these.
 */
private const val PHASE_WAIT_INTRO = 2
private const val PHASE_WAIT_PROMPT = 3
private const val PHASE_PENDING = 4
private const val PHASE_FINISH = 5

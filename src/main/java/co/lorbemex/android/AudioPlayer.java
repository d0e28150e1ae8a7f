/*
 * Plays audio through one MediaPlayer that is released and rebuilt before every playback, so only
 * one sound plays at a time. playFile prepares a local file synchronously and starts it straight
 * away. streamAudio prepares a URL asynchronously: this object starts playback in onPrepared and,
 * in onError, releases the player and reports to completionCallback. Both paths report the end of
 * playback through the player's completion listener to the callback they were given.
 */
package co.lorbemex.android;

import android.media.AudioManager;
import android.media.MediaPlayer;

import androidx.annotation.NonNull;

import co.lorbemex.android.common.TaskCallback;

import java.io.File;
import java.io.IOException;

/**
 * Audio player.
 */
public final class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * The media player.
     */
    public MediaPlayer player;

    /**
     * The completion callback.
     */
    public TaskCallback<Void> completionCallback = null;

    /**
     * Release the media resources.
     */
    public final void release() {
        // Does nothing when no player exists. Setting the field to null makes repeated calls do
        // nothing and marks that reset must build a new player.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.release();
            player = null;
        }
    }

    public final void reset() {
        release();

        // Each playback gets a fresh player on the voice-call stream with no prepared or error
        // listener; only streamAudio attaches this object as those listeners afterwards.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        player.setOnPreparedListener(null);
        player.setOnErrorListener(null);
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // The player is freed before completionCallback is told of the failure, so the callback
        // never sees a live player.
        release();
        if (completionCallback != null) {
            completionCallback.onTaskFailure();
        }
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        // This starts the field rather than the argument; they are the same object unless reset
        // ran after prepareAsync.
        this.player.start();
    }

    /**
     * Plays audio file.
     * @param filePath The file path.
     * @param loop True to loop the file.
     * @param callback The callback.
     */
    public final void playFile(String filePath, boolean loop, TaskCallback<Void> callback) {
        File file = new File(filePath);
        // A missing path or a directory fails the callback and leaves any current playback
        // untouched.
        if (!file.isFile()) {
            Logger3.logWarning("File not exists %s", filePath);
            callback.onTaskFailure();
            return;
        }
        reset();
        try {
            player.setDataSource(file.getAbsolutePath());
            // prepare blocks until the source is ready, so start can follow at once; the
            // completion listener is attached only after start.
            player.prepare();
            player.setLooping(loop);
            player.start();
            player.setOnCompletionListener(mediaPlayer -> callback.onTaskSuccess(null));
        } catch (IOException e) {
            callback.onTaskFailure();
            Logger3.logException(e, "Failed to play the audio %s", filePath);
        }
    }

    public final void streamAudio(@NonNull String streamUrl, TaskCallback<Void> callback) {
        reset();
        completionCallback = callback;
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(streamUrl);
            player.setLooping(true);
            // prepareAsync returns at once; playback begins later in onPrepared, and preparation
            // errors arrive in onError.
            player.prepareAsync();
            player.setOnCompletionListener(mediaPlayer -> callback.onTaskSuccess(null));
        } catch (IOException e) {
            callback.onTaskFailure();
            Logger3.logException(e, "Failed to stream the audio");
        }
    }
}

package co.lorbemex.android;

/**
 * Interface for recorder play and pause functionality
 */
public interface RecorderControl {

    /**
     * Playback controls; the paused and playing states are queried separately.
     */
    void start();

    void stop();

    void setSource(String source);

    boolean isPlaying();

    boolean isPaused();
}

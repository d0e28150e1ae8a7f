/*
 * Playback controls for a media view: show and hide, resume and pause, looping and muting.
 */
package co.lorbemex.android;

public interface MediaControls {
    void show();
    void resume();
    void pause();
    void hide();
    void setLooping(boolean loop);
    void setMuted(boolean muted);
}

/*
 * Screen contract for an incoming call: connecting and ringing states, controls, timer, caller
 * name and mute state.
 */
package co.lorbemex.android;

public interface IncomingCallView extends Attachable {
    void showConnecting();

    void showRinging();

    void showControls();

    void hideControls();

    void onCallAccepted();

    void setTimerSeconds(int seconds);

    void showCallerName(String callerName);

    void setMuted(boolean muted);

    void onCallRejected();
}

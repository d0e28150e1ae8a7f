/*
 * Contract for a call screen moving through connecting, hang-up, ended and hidden states.
 */
package co.lorbemex.android;

public interface CallView6 extends Attachable {

    void showCallScreen();

    void showConnecting();

    void showHangUp();

    void hideCallScreen();

    void showEnded();
}

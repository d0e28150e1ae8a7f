/*
 * Two notifications, one for a call starting and one for it ending.
 */
package co.lorbemex.android;

public interface SessionCallback {
    void onCallStarted();

    void onCallEnded();
}

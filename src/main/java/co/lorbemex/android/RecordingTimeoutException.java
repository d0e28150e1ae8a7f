/*
 * Checked exception with a fixed message for a time limit reached before recording starts.
 */
package co.lorbemex.android;

public final class RecordingTimeoutException extends Exception {
    public RecordingTimeoutException() {
        super("You've reached the time limit without starting a recording.");
    }
}

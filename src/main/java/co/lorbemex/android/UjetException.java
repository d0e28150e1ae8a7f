/*
 * Unchecked exception carrying a message and a cause.
 */
package co.lorbemex.android;

public class UjetException extends RuntimeException {
    public UjetException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * When the lowest bit of defaultsMask is set, the message is replaced with null. The cause is
     * always null.
     */
    public UjetException(String message, int defaultsMask) {
        this((defaultsMask & 1) != 0 ? null : message, null);
    }
}

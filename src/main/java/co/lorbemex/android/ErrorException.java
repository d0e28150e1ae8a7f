/*
 * Exception carrying a message, passed to UjetException with the fixed code 2.
 */
package co.lorbemex.android;

public final class ErrorException extends UjetException {

    public ErrorException(String message) {
        super(message, 2);
    }
}

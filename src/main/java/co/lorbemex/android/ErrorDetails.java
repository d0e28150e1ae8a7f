/*
 * Pairs a numeric error code with its message. Both fields are public and start unset.
 */
package co.lorbemex.android;

public final class ErrorDetails {
    public int code;
    public String errorMessage;
}

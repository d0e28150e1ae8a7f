/*
 * ApiException that always passes the fixed code 2 to its superclass along with the message.
 */
package co.lorbemex.android;

public final class JwtException extends ApiException {

    public JwtException(String message) {
        super(message, 2);
    }
}

/*
 * A UjetException whose constructor always passes null and 3 to its parent.
 */
package co.lorbemex.android;

public final class NetworkException extends UjetException {
    public NetworkException() {
        super(null, 3);
    }
}

package co.lorbemex.android;

/**
 * Runtime exception whose string form is only its message.
 */
public final class InternalException extends RuntimeException {

    public InternalException(String message) {
        super(message);
    }

    /**
     * Returns null when the exception was built with a null message.
     */
    @Override
    public final String toString() {
        return getMessage();
    }
}

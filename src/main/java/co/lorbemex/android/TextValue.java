package co.lorbemex.android;

/**
 * Wrap a plain text into an object
 */
public final class TextValue {

    public String value;

    public TextValue(String value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        // Returns the raw value, which may be null.
        return value;
    }
}

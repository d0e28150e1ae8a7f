/*
 * Starts a StringBuilder holding the given text. A null base appends the four characters null.
 */
package co.lorbemex.android;

public final class StringBuilderFactory {
    public static StringBuilder newBuilder(String base) {
        return new StringBuilder().append(base);
    }
}

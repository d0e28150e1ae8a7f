/*
 * Generic single-method conversion from a V value to an E value.
 */
package co.lorbemex.android;

public interface Converter<V, E> {
    E convert(V target);
}

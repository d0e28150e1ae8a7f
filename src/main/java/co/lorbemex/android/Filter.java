/*
 * Declares a single test, matches, that decides whether an item of type T passes.
 */
package co.lorbemex.android;

public interface Filter<T> {

    boolean matches(T item);
}

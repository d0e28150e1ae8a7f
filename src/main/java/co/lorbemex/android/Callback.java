/*
 * Single hook that callers run through execute, with no arguments or result.
 */
package co.lorbemex.android;

public interface Callback {
    void execute();
}

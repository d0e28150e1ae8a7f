/*
 * Holds one mutable Logger2 reference, created when the holder is constructed.
 */
package co.lorbemex.android;

public final class StateHolder {

    public Logger2 state = new Logger2();
}

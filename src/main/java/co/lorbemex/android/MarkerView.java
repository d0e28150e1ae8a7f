/*
 * Empty interface with no members; implementing it adds no behavior.
 */
package co.lorbemex.android;

public interface MarkerView {
}

/*
 * Interface with no members, used only as a type for classes to implement.
 */
package co.lorbemex.android;

public interface ViewMarker {
}

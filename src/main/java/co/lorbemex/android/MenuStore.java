/*
 * Marker interface that declares no methods.
 */
package co.lorbemex.android;

public interface MenuStore {
}

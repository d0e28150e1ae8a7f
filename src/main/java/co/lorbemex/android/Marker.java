/*
 * Declares no members, so implementing it only tags a type.
 */
package co.lorbemex.android;

public interface Marker {
}

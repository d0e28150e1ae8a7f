package co.lorbemex.android;

/**
 * The end user store (an {@link EndUserStorage}) as the end-user use cases take it.
 */
public interface Marker2 extends Marker {
}

package co.lorbemex.android;

/**
 * A marker interface.
 */
public interface ScreenMarker {
}

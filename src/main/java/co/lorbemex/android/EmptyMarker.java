package co.lorbemex.android;

/**
 * Denotes an interface that has no methods
 */

public interface EmptyMarker {
}

package co.lorbemex.android;

/**
 * A view that a presenter updates only while it is attached to its screen.
 */
public interface Attachable {
    boolean isAttached();
}

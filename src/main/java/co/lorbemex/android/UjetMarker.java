package co.lorbemex.android;

/**
 * A marker interface, implemented by {@link DeviceStorage}.
 */
public interface UjetMarker {
}

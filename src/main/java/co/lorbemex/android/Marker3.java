package co.lorbemex.android;

/**
 * The menu data source (a {@link MenuRepository2}) as the menu use cases take it.
 */
public interface Marker3 {
}

package co.lorbemex.android;

/**
 * The company settings source (a {@link LazyLoader}) as the language and ticket use cases take it.
 */
public interface ListenerMarker extends LanguageRepository {
}

package co.lorbemex.android.modulemanager.common;

/**
 * An optional SDK module (e.g. the Twilio call or chat transport) registered as an entry point.
 */
public interface UjetModule {
    String getModuleName();
}

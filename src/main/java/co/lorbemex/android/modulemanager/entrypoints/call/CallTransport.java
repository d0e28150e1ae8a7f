package co.lorbemex.android.modulemanager.entrypoints.call;

/**
 * The audio connection of one call, made by a CallTransportFactory. State changes go to the
 * CallTransportListener given to the factory.
 */
public interface CallTransport {

    void connect();

    void disconnect();

    CallTransportState getState();

    void mute();

    void unMute();
}

/*
 * Callbacks for a cobrowse session's lifecycle, its connection and its state changes, plus a query
 * for whether it is active.
 */
package co.lorbemex.android;

import co.lorbemex.android.modulemanager.entrypoints.cobrowse.Cobrowse;

public interface CobrowseListener {

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onConnected();

    void onDisconnected();

    void onStateChanged(Cobrowse.State state);

    boolean isActive();
}

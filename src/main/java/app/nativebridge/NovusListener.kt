/*
 * Callback run by GeneralModule when the Novus start signal arrives, or at registration when
 * requested.
 */
package app.nativebridge

interface NovusListener {
   public fun onNovusStarted()
}

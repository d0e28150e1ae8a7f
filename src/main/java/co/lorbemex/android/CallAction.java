package co.lorbemex.android;

/**
 * The answer given to an incoming call from its notification, passed to the incoming call screen
 * as the "incoming_call_status" extra.
 */
public enum CallAction {
    CallAccepted,
    CallDeclined
}

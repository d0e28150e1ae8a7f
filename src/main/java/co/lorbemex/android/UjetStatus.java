package co.lorbemex.android;

/**
 * What the SDK is doing now, from which of its services is running.
 */
public enum UjetStatus {
    None,
    InChat,
    InVoiceCall,
    InPstnCall
}

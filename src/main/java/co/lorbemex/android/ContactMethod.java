package co.lorbemex.android;

/**
 * How a deflected call reaches the end user instead.
 */
public enum ContactMethod {
    NONE,
    PHONE,
    VOICEMAIL,
    EMAIL,
    SCHEDULED_CALL
}

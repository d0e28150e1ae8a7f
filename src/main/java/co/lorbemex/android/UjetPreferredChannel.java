package co.lorbemex.android;

/**
 * The channel a session opens directly when the menu offers it.
 */
public enum UjetPreferredChannel {
    None,
    UjetPreferredChannelCall,
    UjetPreferredChannelChat
}

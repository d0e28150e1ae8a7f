/*
 * Lists the kinds of contact channel: none, calls, chat, email, voicemail, scheduled calls,
 * redirections and external deflection links.
 */
package co.lorbemex.android;

public enum ChannelType {
    ChannelNone,
    ChannelCall,
    ChannelChat,
    ChannelEmail,
    ChannelPstnCall,
    ChannelVoiceMail,
    ChannelScheduleCall,
    ChannelRedirectionMessage,
    ChannelRedirectionWebsite,
    ChannelRedirectionPhoneCall,
    ChannelRedirectionVoiceMail,
    ChannelExternalDeflectionLinks
}

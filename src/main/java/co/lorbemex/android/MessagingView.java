/*
 * Declares what the loading screen's presenter asks of its view while it routes a chosen channel.
 * These include permission and capability checks (call and record permissions, an email client,
 * VoIP availability), error and message displays, and permission requests. They also include
 * deflections that hand the user to email, a phone number or call, a scheduled call, chat,
 * voicemail or an external link. Every method is abstract, so an implementation must provide each
 * one.
 */
package co.lorbemex.android;

/**
 * View of the loading screen that routes a chosen channel (LoadingStateFragment).
 */
public interface MessagingView extends BaseView {
    void finish();

    boolean isCallPermissionGranted();

    boolean isRecordPermissionGranted();

    boolean hasEmailClient();

    boolean isVoipAvailable();

    /**
     * Variant of isVoipAvailable that also takes a threshold value.
     */
    boolean isVoipAvailableAt(double threshold);

    void listenForVoipAvailability();

    void restoreVoiceMailState();

    void openExternalLink(String url, String deflectionType);

    void openUrl(String url);

    void showConnectivityError();

    void showMenuDisabledError();

    void showLoadError();

    void showNoEmailClientError();

    void restartActivity();

    void requestRecordPermission();

    void requestCallPermission();

    void showRecordingConsentDialog();

    void showMessage(String title, String message);

    void notifyVoiceMail(int menuId, String voiceMailReason);

    void notifyRecordingPermission(String recordingPermission);

    void deflectToEmailPsa(String email, String deflectionType);

    void deflectToPhoneNumber(String phoneNumber, String phoneDeflectionType);

    /**
     * Besides the number, the phone call deflection carries a call type and a flag for skipping
     * the IVR.
     */
    void deflectToPhoneCall(CallType callCreateType, String phoneNumber, boolean skipIvr, String phoneDeflectionType);

    void deflectToScheduledCall(boolean deflected, String deflectionType);

    void deflectToEmail(String potentialEmailAddress, String deflectionType);

    void deflectToEmailWithSubject(String potentialEmailAddress, String subject, String deflectionType);

    void onVoiceMailDeflected(int menuId, String voiceMailReason);

    void deflectToChat(int menuId);

    void deflectToPsa(ChannelType channelType, int menuId, String voiceMailReason);
}

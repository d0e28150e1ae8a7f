/*
 * Lists the screen operations that ChannelMenuPresenter2 calls, mostly after checking isAttached.
 * The presenter asks isVoipAvailable to judge the network, then shows channels, wait times and
 * titles, or opens the screen for one channel.
 */
package co.lorbemex.android;

import java.util.List;

import co.lorbemex.android.clean.entity.menu.channel.Channel;

/**
 * The channel choice screen as ChannelMenuPresenter2 and its callbacks drive it.
 */
public interface ChatView2 extends BaseView {

    boolean isActive();

    /**
     * ChannelMenuPresenter2 passes its fallbackSensitivity, which is 0.85 unless fallback is
     * enabled. A false answer while fallback is enabled makes it replace the VoIP channel with a
     * PSTN one.
     */
    boolean isVoipAvailable(double lowMos);

    void finish();

    void requestPermissions(String[] permissions);

    void onAudioPermissionDenied();

    void showNoEmailClientError();

    void showInsufficientDataConnectivityError();

    void showMenuDisabledError();

    void showMenuUpdatedAlert();

    /**
     * ChannelMenuPresenter2 calls finish() right after this, so the screen closes once the email
     * is handed over.
     */
    void sendEmail(String email, String subject, String mobileIconId);

    void setTitleAndDescription(String title, String description);

    void setDescription(String description, ChannelType channelType);

    /**
     * ChannelMenuPresenter2 passes -1 for both wait times before it requests the real ones.
     */
    void setChatWaitTime(int chatWaitSeconds);

    void setInstantCallWaitTime(int instantCallWaitSeconds);

    void showChannels(List<Channel> enabledChannels, boolean forceUpdateEnabled, boolean singleVisibleChannel);

    void openUrl(String url);

    void openIvrCall(CallType callType, String phoneNumber, boolean skipButtonVisibility, String channelRedirect);

    /**
     * ChannelMenuPresenter2 passes null for both arguments when a lone VoIP channel must show the
     * callback screen.
     */
    void openPhoneNumberInput(String deflectionPhoneNumber, String deflectionType);

    void openLoadingState(ChannelType channelType);

    void openMessageFragment(String messageKey, String conversationId);

    void openPsaFragment(ChannelType channelType, int menuId, String voicemailReason);

    void openPsaEmailFragment(ChannelType channelType, String email, String mobileIconId, String title);

    void openEmailFragment(String email, String mobileIconId);

    void openScheduledCall(boolean enableScheduledCall, String mobileIconId);

    void openExternalDeflectionLink(String url, String mobileIconId);

    /**
     * Receives recording_permission_granted, recording_permission_denied or
     * recording_permission_not_asked from ChannelMenuPresenter2.
     */
    void requestRecordingPermission(String recordingPermission);

    void showRecordingConsentDialog();

    void restoreSavedMenu();

    void onMenuIdSelected(int menuId);

    void onMenuSelected(int menuId, String voicemailReason);

    void showMenuNotification(int iconIdRes, String htmlMessage);

    void popBackStack();

    void restartActivity();

    void changeLanguage(String language);

    void hideProgress();

    void showErrorMessage();
}

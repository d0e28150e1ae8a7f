/*
 * Declares the calls a presenter makes on a call screen, on top of BaseView and MediaControls. The
 * first group is mostly default methods that do nothing or return false or null, so an
 * implementation overrides only the states it shows. In that group finish, showTransferring,
 * hideProgress, showRating and setMuted are abstract. Every method from showActiveCall on is
 * abstract too, covering the active call, agent details, controls, cobrowse, the lock screen,
 * smart actions, ratings and deflections.
 */
package co.lorbemex.android;

import co.lorbemex.android.data.model.CallDeflection;


/**
 * View of a call screen.
 */
public interface CallView extends BaseView, MediaControls {

    /**
     * Empty defaults like this one let a view ignore a state change without breaking the callers.
     */
    default void showStatus(int statusCode, String status) {
    }

    default void showRequest(RequestType requestType) {
    }

    default void showName(String name) {
    }

    default void showAgentName(String agentName) {
    }

    default void showSubject(String subject) {
    }

    default void showTitle(String title) {
    }

    default void showRequestType(RequestType requestType) {
    }

    default void showMessage(String name, String message) {
    }

    void finish();

    default void showConnecting() {
    }

    default void showRing() {
    }

    default void showConnected() {
    }

    void showTransferring();

    void hideProgress();

    default void showDeflection(int type, CallDeflection deflection) {
    }

    default void showText(String text) {
    }

    /**
     * Defaults to not on hold, so a view that overrides neither this nor setOnHold always reads as
     * not held.
     */
    default boolean isOnHold() {
        return false;
    }

    default void setOnHold(boolean state) {
    }

    default void setRecording(boolean enabled) {
    }

    default void setSpeaker(boolean enabled) {
    }

    void showRating();

    default void showDuration(long seconds) {
    }

    default void showError() {
    }

    default void showAgentJoined() {
    }

    /**
     * Like isMuted and isVideoEnabled, this defaults to false. A view that keeps the state must
     * override the getter as well as the setter, or the state can't be read back.
     */
    default boolean isSpeakerOn() {
        return false;
    }

    void setMuted(boolean muted);

    default boolean isMuted() {
        return false;
    }

    default void setVideoEnabled(boolean enabled) {
    }

    default boolean isVideoEnabled() {
        return false;
    }

    default void showReconnecting() {
    }

    default void showVideo() {
    }

    default void showOverlay() {
    }

    default void showEndCallButton() {
    }

    default void showHolding() {
    }

    default void showVideoControls() {
    }

    default void hideVideoControls() {
    }

    default void showIncoming() {
    }

    default void showWaiting() {
    }

    default void showLoading() {
    }

    default void showDialing() {
    }

    /**
     * Returns null by default, so callers must cope with a missing caller name.
     */
    default String getCallerName() {
        return null;
    }

    default void showRecording() {
    }

    default void refreshView() {
    }

    // The in-call screen (InCallFragment) as CallPresenter drives it.

    void showActiveCall();

    void hideActiveCall();

    void dismissCall();

    void setCallDuration(long connectedAt);

    void showNoAgents();

    void setAgentName(String name);

    void setAgentAvatar(String avatarUrl);

    void resetCallControls();

    void updateCallControls();

    void resetCallUi();

    void showConnectedUi();

    void showStatusMessage(String message);

    void setRatingVisible(boolean visible);

    void setConnected(boolean speakerOn);

    void showVoicemailRecording();

    void setCobrowseActive(boolean active);

    void showCobrowsePending();

    void setCobrowseEnabled(boolean enabled);

    void setVirtualAgentActive(boolean active);

    void refreshParticipants();

    boolean isShowingUnlockScreen();

    boolean isScreenLocked();

    boolean isConfirmingUnlock();

    boolean isInteractionActive();

    void dismissLockScreen();

    void showUnlockScreen(RequestType requestType);

    void hideUnlockConfirm();

    void refreshSmartAction();

    void showSmartAction(RequestType requestType);

    void showCobrowseAction();

    void showFeedbackThanks();

    void showRatingRequest();

    void showScheduledCall();

    void showVoicemail(int waitTime, String destination);

    void showPhoneCall(String phoneNumber);

    void showConflictError(String message);

    void showCallError();

    void showCompanyDetails();

    void showEmailDeflection(String email, String menuPath);

    void showCallDeflection(int callId, CallDeflection deflection);

    String getRecordingPermissionStatus();

    void showRecordingState(boolean recording);
}

package co.lorbemex.android;

import co.lorbemex.android.data.model.CallDeflection;

/**
 * View of a call screen.
 */
public interface CallView extends BaseView, MediaControls {

    /**
     * A view used by the call screen's presenter to render call state.
     */
    void showStatus(int statusCode, String status);

    void showRequest(RequestType requestType);

    void showName(String name);

    void showAgentName(String agentName);

    void showSubject(String subject);

    void showTitle(String title);

    void showRequestType(RequestType requestType);

    void showMessage(String name, String message);

    void finish();

    void showConnecting();

    void showRing();

    void showConnected();

    void showTransferring();

    void hideProgress();

    void showDeflection(int type, CallDeflection deflection);

    void showText(String text);

    /**
     * setOnHold, setSpeaker, setMuted and setVideoEnabled each pair with a query (isOnHold,
     * isSpeakerOn, isMuted, isVideoEnabled). setRecording has no matching query.
     */
    boolean isOnHold();

    void setOnHold(boolean state);

    void setRecording(boolean enabled);

    void setSpeaker(boolean enabled);

    void showRating();

    void showDuration(long seconds);

    void showError();

    void showAgentJoined();

    boolean isSpeakerOn();

    void setMuted(boolean muted);

    boolean isMuted();

    void setVideoEnabled(boolean enabled);

    boolean isVideoEnabled();

    void showReconnecting();

    void showVideo();

    void showOverlay();

    void showEndCallButton();

    void showHolding();

    void showVideoControls();

    void hideVideoControls();

    void showIncoming();

    void showWaiting();

    void showLoading();

    void showDialing();

    String getCallerName();

    void showRecording();

    void refreshView();
}

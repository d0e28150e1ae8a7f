/*
 * The contract between the session logic and its screen: the is methods report what the screen and
 * its services are doing, the show and open methods switch what is displayed, and the remaining
 * methods start or stop call and in-app IVR work.
 */
package co.lorbemex.android;

/**
 * The main SDK screen as SessionController and MenuOptionCallback drive it.
 */
public interface CallView4 extends BaseView {

    boolean isEmpty();

    boolean isFragmentStackEmpty();

    boolean isChatServiceRunning();

    boolean isCallServiceRunning();

    boolean isInAppIvrServiceRunning();

    void showEntry();

    /**
     * hasFaq tells the menu whether there is FAQ content to offer.
     */
    void showMenu(boolean hasFaq);

    void showPsa();

    void showChannel();

    void showLoadingState(ChannelType channel);

    void showPhoneNumberInput();

    void openXWebview();

    void openCsat();

    void openSurvey();

    void openScheduledCall();

    void openCallActivity();

    void showCallEnded();

    void resetSession();

    void startInAppIvr();

    void stopInAppIvrService();

    void startCall(int callId);
}

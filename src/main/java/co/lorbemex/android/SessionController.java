/*
 * Picks the screen a session resumes on, or starts a fresh session, by checking stored call,
 * survey and rating state in a fixed priority order. resumeSession walks that order and falls back
 * to startNewSession. startNewSession clears cached session data and dispatches the clear-session
 * use case. It then opens the menu with a token, the phone input, a web view, the menu or the
 * entry screen. An IVR call id given at construction is saved at once, and later makes
 * resumeSession open the in-app IVR screen.
 */
package co.lorbemex.android;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.inappivrcall.InAppIvrCallArgs;
import co.lorbemex.android.commons.util.Preconditions;
import co.lorbemex.android.data.LocalRepository;

/**
 * Resumes the current session or starts a new one and shows the matching screen.
 */
public final class SessionController {
    public final LocalRepository repository;
    public final CallView4 view;
    public final TaskExecutor dispatcher;
    public final SaveInAppIvrCallUseCase saveIvrCallUseCase;
    public final ClearSessionRequest clearSessionUseCase;
    public final MenuUseCase3 startSessionUseCase;
    public final ContextStore sessionStore;

    /**
     * Set by startIvrCall; while non-null, resumeSession opens the in-app IVR screen once the
     * higher-priority checks pass.
     */
    public Integer lastCallId;
    /**
     * Read only by startNewSession, where true sends a token-less new session to phone number
     * input.
     */
    public Boolean isInAppIvr;
    /**
     * One-shot flag: resumeSession shows the menu once and then sets it to false.
     */
    public Boolean isResumeNeeded;

    public SessionController(@NonNull CallView4 view, @NonNull ContextStore sessionStore,
                             @NonNull LocalRepository repository, @NonNull TaskExecutor dispatcher,
                             @NonNull SaveInAppIvrCallUseCase saveIvrCallUseCase,
                             @NonNull ClearSessionRequest clearSessionUseCase,
                             @NonNull MenuUseCase3 startSessionUseCase, Integer callId,
                             Boolean startedFromLink, Boolean isInAppIvr, Boolean needResume) {
        this.view = Preconditions.checkNotNull(view);
        this.sessionStore = sessionStore;
        this.repository = repository;
        this.dispatcher = dispatcher;
        this.saveIvrCallUseCase = saveIvrCallUseCase;
        this.clearSessionUseCase = clearSessionUseCase;
        this.startSessionUseCase = startSessionUseCase;
        // Runs after dispatcher and the save use case are assigned, since startIvrCall uses both.
        // Both values must be non-null for the call to be saved.
        if (callId != null && startedFromLink != null) {
            startIvrCall(callId, startedFromLink);
        }
        this.isInAppIvr = isInAppIvr;
        this.isResumeNeeded = needResume;
    }

    public final void startIvrCall(@NonNull Integer callId, @NonNull Boolean startedFromLink) {
        this.lastCallId = callId;
        dispatcher.execute(saveIvrCallUseCase, new SaveInAppIvrCallUseCase.SaveInAppIvrCallRequest(
                new InAppIvrCallArgs(callId, startedFromLink)
        ));
    }

    public final void resumeSession() {
        // Resuming needs an attached view with nothing on screen; otherwise the current screen is
        // left as is.
        if (!view.isAttached()) return;
        if (!view.isEmpty()) return;

        // Check ongoing action, always display PSA
        // even if the call is pending or active state.
        if (repository.isOngoingPsa()) {
            view.showPsa();
            return;
        }

        if (view.isCallServiceRunning()) {
            view.openCallActivity();
            return;
        }

        // Checked after the PSA and call-service checks, so an ongoing PSA or a running call
        // service wins over a pending menu resume.
        if (isResumeNeeded != null && isResumeNeeded) {
            view.showMenu(false);
            isResumeNeeded = false;
            return;
        }

        if (view.isChatServiceRunning()) {
            view.showCallEnded();
            return;
        }

        if (view.isInAppIvrServiceRunning()) {
            final Call2 call = repository.getCall();
            // Resume in-app ivr call
            if (call != null && CallTypes.isDirectOrIvr(call.getTypeCode()) && call.isActive()) {
                Logger.log("Resume in-app ivr call");
                if (view.isAttached()) {
                    view.startInAppIvr();
                }
                return;
            }

            // Resume survey or rating first
            if (resumeSurveyOrRating()) return;

            if (view.isAttached()) {
                view.stopInAppIvrService();
                view.resetSession();
            }
            startNewSession();
            return;
        }

        if (lastCallId != null) {
            view.startInAppIvr();
            return;
        }

        // If there is a pending rating or survey for the previous call, present it.
        if (resumeSurveyOrRating()) {
            return;
        }

        final Call2 call = repository.getCall();
        // Without a stored call a new session starts only if the view reports the session expired.
        final boolean hasActiveCall = call != null;
        // Returning here in both cases means the checks below always have a stored call.
        if (!hasActiveCall) {
            if (view.isFragmentStackEmpty()) {
                startNewSession();
            }
            return;
        }
        boolean handled = false;
        final Call2 currentActiveCall = repository.getCall();
        if (currentActiveCall != null && currentActiveCall.isActive()) {
            // Check for communication channel type
            final int callType = currentActiveCall.getTypeCode();
            // Example: an active call with type code 2 in Connected status reopens the call
            // screen. The same call in any status outside the four listed opens the scheduled-call
            // screen.
            if (callType == 2) {
                // Check for current call status and decide which screen to resume
                final CallStatus callStatus = currentActiveCall.getCallStatus();
                if (callStatus == CallStatus.Connecting
                        || callStatus == CallStatus.Connected
                        || callStatus == CallStatus.VaAssigned
                        || callStatus == CallStatus.VaConnected) {
                    // Got connecting|connected state, try to restore call view
                    if (view.isAttached()) {
                        view.startCall(currentActiveCall.getId());
                    }
                } else {
                    // Any other state shows the pending screen
                    if (view.isAttached()) {
                        view.openScheduledCall();
                    }
                }
                handled = true;
            } else if (callType == 1) {
                if (view.isAttached()) {
                    view.startCall(currentActiveCall.getId());
                }
                handled = true;
            } else if (CallTypes.isDirectOrIvr(callType)) {
                if (view.isAttached()) {
                    view.startInAppIvr();
                }
                handled = true;
            }
            // Reached only for an active call whose type code is neither 1, 2 nor a direct or IVR
            // type.
            if (!handled) {
                // Unknown communication channel type, so start again.
                Logger.logWarning("Can't restore the communication so start new session");
                startNewSession();
            }
            Logger.logDebug("Resume the call %d", currentActiveCall.getId());
        } else {
            // A stored but inactive call shows a pending survey or rating first, or else starts a
            // fresh session.
            if (resumeSurveyOrRating()) {
                return;
            }
            startNewSession();
        }
    }

    /**
     * Starts a new session.
     */
    public final void startNewSession() {
        Logger.logVerbose("Start a new session");
        // Direct access needs a company with an available FAQ setting and no session token, and it
        // is read before session data is cleared.
        boolean showDirectAccess = false;
        final CompanySettings company = repository.getCompany();
        if (company != null && company.getFaqSetting() != null
                && company.getFaqSetting().isAvailable()
                && TextUtils.isEmpty(sessionStore.token)) {
            showDirectAccess = true;
        }
        // Must clear and reset local cached data
        repository.clearSessionData();
        // Local cached data is cleared before the clear-session use case is dispatched.
        dispatcher.execute(clearSessionUseCase, new ClearSessionRequest.ClearSessionRequestParams());
        if (view.isAttached()) {
            // If a token exists, start with it.
            if (!TextUtils.isEmpty(sessionStore.token)) {
                if (view.isAttached()) {
                    // With a token, the menu use case runs through executeOnMain with a selection
                    // request built from the token, and MenuOptionCallback handles the result.
                    dispatcher.executeOnMain(startSessionUseCase,
                            MenuUseCase3.MenuRequest.forSelection(sessionStore.token),
                            new MenuOptionCallback(this));
                }
            } else {
                // no token try more options or start normally.
                if (isInAppIvr != null && isInAppIvr) {
                    view.showPhoneNumberInput();
                } else if (sessionStore.isSkipSplash()) {
                    if (showDirectAccess) {
                        view.openXWebview();
                    } else {
                        view.showMenu(true);
                    }
                } else {
                    view.showEntry();
                }
            }
        }
    }

    /**
     * @return {@code true} if a survey or rating screen was resumed or {@code false} otherwise.
     */
    public final boolean resumeSurveyOrRating() {
        final RateRepository rateRepository = repository.getRateRepository();
        final boolean hasUnansweredSurvey = rateRepository.preferences.getBoolean(
                "co.lorbemex.android.survey.unanswered", false);
        // An unanswered survey takes priority over a rating. Either case returns true even when
        // the view is detached, so callers stop resuming.
        if (hasUnansweredSurvey) {
            if (view.isAttached()) {
                view.openSurvey();
            }
            Logger.logVerbose("Resume survey screen");
            return true;
        } else if (rateRepository.shouldShowRating()) {
            if (view.isAttached()) {
                view.openCsat();
            }
            Logger.logVerbose("Resume rating");
            return true;
        } else {
            // With nothing to show, stored rating data is cleared, so each call that returns false
            // also resets rating state.
            rateRepository.clearRatingData();
        }
        return false;
    }
}

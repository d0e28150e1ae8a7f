/*
 * Drives a support menu screen and turns the chosen menu's first enabled channel into a view
 * action. start() queues a company-settings use case and a sensitivity use case, sets
 * fallbackSensitivity, and runs fallbackNumberUseCase when fallbackEnabled is set; each result
 * comes back through a callback object given this presenter. onMenusLoaded takes the root menu,
 * stores it in currentMenu, and either follows its redirect through handleContactOption or, for a
 * leaf with exactly one enabled channel, calls routeChannel. routeChannel picks a VoIP call, PSTN
 * call, chat, email, scheduled call or external link by the channel's concrete type, mostly gated
 * on view.isAttached() and permissions. Mutable fields carry state between these steps and must be
 * set before routeChannel reads them.
 */
package co.lorbemex.android;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.menu.Menu;
import co.lorbemex.android.clean.entity.menu.MenuContactOption;
import co.lorbemex.android.clean.entity.menu.channel.Channel;
import co.lorbemex.android.clean.entity.menu.channel.ExternalDeflectionLinks;
import co.lorbemex.android.clean.entity.psa.PreSessionSmartActionSetting;
import co.lorbemex.android.commons.domain.ExternalDeflectionLink;
import co.lorbemex.android.commons.util.Preconditions;
import co.lorbemex.android.data.LocalRepository;
import co.lorbemex.android.modulemanager.EntryPointFactory;
import co.lorbemex.android.modulemanager.common.UjetModule;

import java.util.List;

public final class MenuPresenter {
    public final UjetConfig config;
    public final LocalRepository repository;
    public final UjetApi instantCallApi;
    @NonNull
    public final MessagingView view;
    @NonNull
    public final ContextStore sessionInfo;
    @NonNull
    public final StateChangeHandler callInfoUseCase;
    @NonNull
    public final MenuUseCase2 deflectionUseCase;
    @NonNull
    public final MenuUseCase3 fallbackNumberUseCase;
    @NonNull
    public final MenuRequest sensitivityUseCase;
    @NonNull
    public final TaskExecutor useCaseExecutor;

    /**
     * Company settings; null until set from outside this class, and every reader here null-checks
     * it or passes it to getEnabledChannels.
     */
    public CompanySettings currentCall;

    public boolean emailMode;
    public boolean smartActionActive;
    public boolean recordAskUser;
    public boolean fallbackEnabled;
    public boolean sensitivityEnabled;
    /**
     * Starts at 0.85 and is recomputed in start(); routeChannel passes it to
     * view.isVoipAvailableAt as the quality threshold.
     */
    public double fallbackSensitivity = 0.85;

    public final ChatSession2 analytics;
    /**
     * Set by onMenusLoaded and by the voicemail branch of handleContactOption; routeChannel reads
     * its primary channel id.
     */
    public Menu currentMenu;

    public MenuPresenter(@NonNull UjetConfig config,
                  @NonNull LocalRepository repository,
                  @NonNull UjetApi instantCallApi,
                  @NonNull MessagingView view,
                  @NonNull ContextStore sessionInfo,
                  @NonNull TaskExecutor useCaseExecutor,
                  @NonNull StateChangeHandler callInfoUseCase,
                  @NonNull MenuUseCase2 deflectionUseCase,
                  @NonNull MenuUseCase3 fallbackNumberUseCase,
                  @NonNull MenuRequest sensitivityUseCase,
                  @NonNull ChatSession2 analytics,
                  boolean fallbackEnabled) {
        this.config = config;
        this.repository = repository;
        this.instantCallApi = instantCallApi;
        this.sessionInfo = Preconditions.checkNotNull(sessionInfo);
        this.view = Preconditions.checkNotNull(view);
        this.useCaseExecutor = useCaseExecutor;
        this.callInfoUseCase = callInfoUseCase;
        this.deflectionUseCase = deflectionUseCase;
        this.fallbackNumberUseCase = fallbackNumberUseCase;
        this.sensitivityUseCase = sensitivityUseCase;
        this.analytics = analytics;
        this.fallbackEnabled = fallbackEnabled;
    }

    /**
     * Stores the flag on the presenter and returns it unchanged.
     */
    public static boolean onReceivedSensitivityEnabled(MenuPresenter presenter, boolean sensitivityEnabled) {
        presenter.sensitivityEnabled = sensitivityEnabled;
        return sensitivityEnabled;
    }

    /**
     * Same pattern as onReceivedSensitivityEnabled, for emailMode.
     */
    public static boolean onReceivedEmailMode(MenuPresenter presenter, boolean emailMode) {
        presenter.emailMode = emailMode;
        return emailMode;
    }

    /**
     * Start loading menus and call info.
     */
    public final void start() {
        Logger3.logDebug("presenter start");

        // Call Info
        useCaseExecutor.executeOnMain(callInfoUseCase,
                new StateChangeHandler.StateChange(false, true),
                new CallInfoCallback(this));

        // Call Sensitivity
        useCaseExecutor.executeOnMain(sensitivityUseCase,
                new MenuRequest.StringRequest(sessionInfo.token),
                new RefreshCallback(this));

        // Example: sensitivity off gives 0.85; on, with a company threshold of 0.7, gives 0.7; on,
        // with no company settings or no threshold, gives config.getPstnFallbackSensitivity(). It uses
        // whatever sensitivityEnabled and currentCall hold at this moment.
        fallbackSensitivity = sensitivityEnabled ?
                currentCall != null && currentCall.getFallbackNumberThreshold() != null ?
                        currentCall.getFallbackNumberThreshold() :
                        config.getPstnFallbackSensitivity() : 0.85;
        Logger3.logInfo("Fallback number sensitivity is [%.2f]", fallbackSensitivity);

        // Only this request depends on the constructor flag, and it goes through
        // executeWithCallback instead of executeOnMain.
        if (fallbackEnabled) {
            // Get fallback number
            MenuUseCase3.MenuRequest menuRequest = MenuUseCase3.MenuRequest.forRedirect(
                    sessionInfo.token);
            useCaseExecutor.executeWithCallback(fallbackNumberUseCase,
                    menuRequest,
                    new MenuCallback(this));
        }
    }

    /**
     * When the menu has a pre-session smart-action setting, it configures the shared
     * SmartActionManager singleton and sets smartActionActive for this menu and channel; without
     * one, smartActionActive keeps its earlier value.
     */
    public final void applySmartAction(@NonNull Menu menu, Channel channel) {
        PreSessionSmartActionSetting presSessionSmartActionSetting =
                menu.getSdkMenuSetting().getPreSessionSmartAction();
        if (presSessionSmartActionSetting != null) {
            SmartActionManager smartActionManager = SmartActionManager.INSTANCE;
            smartActionManager.applySmartActionSettings(presSessionSmartActionSetting);
            smartActionManager.updateSmartActions(presSessionSmartActionSetting);
            smartActionManager.setInitialized(presSessionSmartActionSetting.isSkipEnabled());
            smartActionActive =
                    presSessionSmartActionSetting.isAvailableFor(menu, channel);
        }
    }

    public final void routeChannel(@NonNull Menu menu) {
        // The first enabled channel decides the route, so the list from getEnabledChannels must
        // not be empty.
        List<Channel> channels = menu.getChannels().getEnabledChannels(currentCall);

        // Route to the first available channel
        Channel channel = channels.get(0);

        // check if single channel ignore flag is set
        if (config.isShowSingleChannelEnabled()) {
            // show error
            if (view.isAttached()) {
                view.showMenuDisabledError();
            }
            return;
        }

        // Runs before the dispatch below so that each branch reads an up-to-date
        // smartActionActive.
        applySmartAction(menu, channel);

        // Reads currentMenu rather than menu, so currentMenu must already be set.
        updateRecordAskUser(currentMenu.getPrimaryChannelId());

        // The whole VoIP path runs only while the view is attached; nothing happens otherwise.
        if (channel instanceof VoiceChannel) {
            if (view.isAttached()) {
                if (!view.isVoipAvailable()) {
                    // Until the VoIP check has finished, a twilio_call module waits for it ahead
                    // of the network check.
                    for (UjetModule module :
                            EntryPointFactory.INSTANCE.provideEntryPoints(UjetModule.class)) {
                        if (module.getModuleName().equals("twilio_call")) {
                            view.listenForVoipAvailability();
                            return;
                        }
                    }
                }

                // Example with fallbackSensitivity 0.7: if VoIP is not available at 0.7 and
                // sensitivityEnabled is true, a PSTN call is substituted; if sensitivityEnabled is
                // false, a connectivity error is shown; if VoIP is available, startInstantCall
                // runs.
                if (!view.isVoipAvailableAt(fallbackSensitivity)) {
                    if (sensitivityEnabled) {
                        // Find substituted call channel and route it
                        substituteBadNetworkCall(
                                menu.getChannels().getEnabledChannels(currentCall));
                    } else {
                        view.showConnectivityError();
                    }
                } else {
                    startInstantCall(menu);
                }
            }
        } else if (channel instanceof VoiceCallChannel2) {
            int menuId = menu.getId();
            VoiceCallChannel2 voiceCallChannel = (VoiceCallChannel2) channel;
            String channelId = voiceCallChannel.channelId;
            // Passing the channel id makes handleRecordingResult take its non-null branch; without
            // permission the view is asked for it.
            if (view.isCallPermissionGranted()) {
                handleRecordingResult(menuId, channelId);
            } else if (view.isAttached()) {
                view.requestCallPermission();
            }
        } else if (channel instanceof DefaultChannel2) {
            // The smart-action deflection is not gated on view.isAttached(), unlike the chat
            // deflection.
            if (smartActionActive) {
                view.deflectToPsa(ChannelType.ChannelChat,
                        menu.getId(),
                        null);
            } else {
                if (view.isAttached()) {
                    view.deflectToChat(menu.getId());
                }
            }
        } else if (channel instanceof EmailChannel) {
            EmailChannel emailChannel = (EmailChannel) channel;
            String enhanceEmail = emailChannel.getEmail();
            // A deflection type of 0 gives null; any other value gives the lower-cased name from
            // DeflectionTypes.nameOf.
            String enhanceEmailType = emailChannel.getDeflectionType() != 0
                    ? DeflectionTypes.nameOf(emailChannel.getDeflectionType()).toLowerCase()
                    : null;
            // In email mode the enhanced flow runs, through the smart action when it is active.
            // Otherwise an empty address finishes the view, and a usable address needs an email
            // client before deflectionUseCase runs with a MenuResultCallback2 carrying the
            // address, type and menu.
            if (emailMode) {
                if (smartActionActive) {
                    view.deflectToEmailPsa(enhanceEmail, enhanceEmailType);
                } else {
                    Logger3.logDebug("start enhanced email support");
                    if (view.isAttached()) {
                        view.deflectToEmail(enhanceEmail, enhanceEmailType);
                    }
                }
            } else if (TextUtils.isEmpty(enhanceEmail)) {
                if (view.isAttached()) {
                    view.finish();
                }
            } else {
                if (view.isAttached() && view.hasEmailClient()) {
                    MenuUseCase2.MenuParams deflectionMenuParams
                            = new MenuUseCase2.MenuParams(menu.getId(), sessionInfo.token);
                    useCaseExecutor.executeOnMain(deflectionUseCase,
                            deflectionMenuParams,
                            new MenuResultCallback2(this, enhanceEmail, enhanceEmailType, menu));
                } else {
                    if (view.isAttached()) {
                        view.showNoEmailClientError();
                    }
                }
            }
        } else if (channel instanceof CallChannel) {
            CallChannel callChannel = (CallChannel) channel;
            startPstnCall(callChannel);
        } else if (channel instanceof VoiceCallChannel) {
            VoiceCallChannel voiceCallChannel = (VoiceCallChannel) channel;
            String phoneNumber = voiceCallChannel.getPhoneNumber();
            // Start PSTN call
            if (view.isAttached() && view.isCallPermissionGranted()) {
                // Example: one enabled channel with the flag off gives true; two enabled channels
                // give false.
                boolean isVoiceCallForcedToDirect =
                        menu.getChannels().getEnabledChannels(currentCall).size() == 1
                                && !config.isShowSingleChannelEnabled();
                view.deflectToScheduledCall(isVoiceCallForcedToDirect, phoneNumber);
            } else {
                if (view.isAttached()) {
                    view.requestCallPermission();
                }
            }
        } else if (channel instanceof ExternalDeflectionLinks) {
            ExternalDeflectionLinks externalDeflectionLinks = (ExternalDeflectionLinks) channel;
            List<ExternalDeflectionLink> externalLinks =
                    externalDeflectionLinks.getExternalLinks();
            // Only the first link is considered; a null or empty list does nothing.
            if (externalLinks == null || externalLinks.isEmpty()) {
                return;
            }
            ExternalDeflectionLink deflectionLink = externalLinks.get(0);
            if (deflectionLink.getEnabled()) {
                String link = deflectionLink.getUrl();
                if (!TextUtils.isEmpty(link)) {
                    view.openExternalLink(link, deflectionLink.getDeflectionType());
                }
            } else {
                if (view.isAttached()) {
                    view.showMenuDisabledError();
                }
            }
        }
    }

    /**
     * True only when the id is exactly "record_ask_user"; null or empty ids give false.
     */
    public final void updateRecordAskUser(String primaryChannelId) {
        recordAskUser = !TextUtils.isEmpty(primaryChannelId) &&
                "record_ask_user".equals(primaryChannelId);
    }

    /**
     * A non-empty sessionId is dialed directly. Otherwise company settings are fetched and their
     * phone number is used. config.getFallbackPhoneNumber() replaces it when that number is empty or
     * the fetch fails.
     */
    public final void startPstnCall(CallChannel callChannel) {
        Logger3.logInfo("PSTN call selected");
        final CallChannel channel = callChannel;

        // A non-empty session id is passed to deflectToPhoneCall in the place of the phone number;
        // preventDirect is false when currentCall is null.
        String channelId = callChannel.getSessionId();
        if (!TextUtils.isEmpty(channelId)) {
            if (view.isAttached()) {
                view.deflectToPhoneCall(CallType.InAppIvrCall,
                        channelId,
                        currentCall != null && currentCall.isPreventDirectPstnCall(),
                        channel.getDeflectionReason());
            }
        } else {
            // The callback is an inner class, so it uses the final channel copy for the deflection
            // reason.
            useCaseExecutor.executeOnMain(callInfoUseCase,
                    new StateChangeHandler.StateChange(false, false),
                    new UseCase.ResultCallback() {
                        @SuppressWarnings("ConstantConditions")
                        @Override
                        public void onSuccess(Object payload) {
                            StateChangeHandler.ResultPayload resultPayload =
                                    (StateChangeHandler.ResultPayload) payload;
                            CompanySettings companySettings = resultPayload.result;
                            if (TextUtils.isEmpty(companySettings.getPhoneNumber())) {
                                // Fallback to config phone number.
                                if (view.isAttached()) {
                                    view.deflectToPhoneCall(CallType.InAppIvrCall,
                                            config.getFallbackPhoneNumber(),
                                            currentCall != null && currentCall.isPreventDirectPstnCall(),
                                            channel.getDeflectionReason());
                                }
                            } else {
                                if (view.isAttached()) {
                                    view.deflectToPhoneCall(CallType.InAppIvrCall,
                                            companySettings.getPhoneNumber(),
                                            currentCall != null && currentCall.isPreventDirectPstnCall(),
                                            channel.getDeflectionReason());
                                }
                            }
                        }

                        @Override
                        public void onError() {
                            if (view.isAttached()) {
                                view.deflectToPhoneCall(CallType.InAppIvrCall,
                                        config.getFallbackPhoneNumber(),
                                        currentCall != null && currentCall.isPreventDirectPstnCall(),
                                        channel.getDeflectionReason());
                            }
                        }
                    });
        }
    }

    /**
     * If several channels match, the last VoiceChannel and the last CallChannel win. With no
     * VoiceChannel nothing happens. Otherwise the voice channel is disabled, and an existing
     * CallChannel is enabled or a new one built from the voice channel is appended, so the given
     * list must accept add. The PSTN call then starts.
     */
    public final void substituteBadNetworkCall(List<Channel> channels) {
        VoiceChannel voiceChannel = null;
        CallChannel callChannel = null;
        for (Channel channel : channels) {
            if (channel instanceof VoiceChannel) {
                voiceChannel = (VoiceChannel) channel;
            }
            if (channel instanceof CallChannel) {
                callChannel = (CallChannel) channel;
            }
        }

        if (voiceChannel == null) {
            return;
        }

        // Substitute the VoIP channel with a PSTN call channel
        voiceChannel.setEnabled(false);
        if (callChannel == null) {
            callChannel = new CallChannel(voiceChannel);
            channels.add(callChannel);
        } else {
            callChannel.setEnabled(true);
        }
        Logger3.logInfo("VoIP call is substituted because of bad network");
        startPstnCall(callChannel);
    }

    public final void startInstantCall(@NonNull Menu menu) {
        // Without an attached view and call permission, the call does not start; permission is
        // requested only if the view is attached.
        if (!view.isAttached() || !view.isCallPermissionGranted()) {
            if (view.isAttached()) {
                view.requestCallPermission();
            }
            return;
        }

        if (smartActionActive) {
            view.deflectToPsa(ChannelType.ChannelCall,
                    menu.getId(),
                    null);
            return;
        }

        // A wait time of 0 means none is stored yet, so it is fetched through instantCallApi;
        // otherwise the expected connect time is saved at once.
        int waitTime = repository.getCallRepository().getCallWaitTime();
        String language = repository.getUserPreferredLanguage();
        // If the waitTime is not fetched, then call api to get wait time for call.
        if (waitTime == 0) {
            instantCallApi.getWaitTimes(menu.getId(),
                    language,
                    new CallWaitTimeCallback2(this));
        } else {
            // If it already fetched, then update waitUntil with new wait time
            waitTime = Math.max(30, waitTime);
            long currentTime = System.currentTimeMillis();
            long waitUntil = currentTime + (long) (waitTime * 1000L);
            repository.getCallRepository().saveExpectedConnectTime(waitUntil);
        }
        Logger3.logDebug("start instant call");
        // Runs in both cases, without waiting for the wait-time reply.
        handleRecordingResult(menu.getId(), null);
    }

    /**
     * With no channel id, recordAskUser chooses between the consent dialog and a direct voicemail
     * deflection marked "recording_permission_not_asked"; with an id, voicemail is notified and
     * deflected with that id. Nothing happens while the view is detached.
     */
    public final void handleRecordingResult(int menuId, String channelId) {

        if (!view.isAttached()) {
            return;
        }
        if (channelId == null) {
            if (recordAskUser) {
                view.notifyVoiceMail(menuId, null);
                view.showRecordingConsentDialog();
            } else {
                view.notifyRecordingPermission("recording_permission_not_asked");
                view.onVoiceMailDeflected(menuId, null);
            }
        } else {
            view.notifyVoiceMail(menuId, channelId);
            view.onVoiceMailDeflected(menuId, channelId);
        }
    }

    public final void onMenusLoaded(MenuUseCase3.MenuResponse response) {
        // Only a root response with at least one menu is handled, using its first menu; any other
        // response, a non-leaf menu, or a leaf with two or more channels falls through to the
        // error below.
        if (response.isRoot && response.menus.length > 0) {
            Menu menu = response.menus[0];
            List<Channel> channels = menu.getChannels().getEnabledChannels(currentCall);
            // Stored before routeChannel and handleContactOption run, because routeChannel reads
            // currentMenu.
            currentMenu = menu;

            updateRecordAskUser(menu.getPrimaryChannelId());

            // A redirect takes priority over the menu's channels.
            if (menu.getRedirect() != null) {
                handleContactOption(menu, menu.getRedirect());
                return;
            }

            if (menu.isLeaf()) {
                if (channels.size() == 0) {
                    if (view.isAttached()) {
                        view.showMenuDisabledError();
                    }
                    return;
                }

                if (channels.size() == 1) {
                    routeChannel(menu);
                    return;
                }
            }
        }

        if (view.isAttached()) {
            view.showMenuDisabledError();
        }
    }

    public final void handleContactOption(@NonNull Menu menu, MenuContactOption option) {
        if (!view.isAttached()) {
            return;
        }

        // Options are tested in the order URL, phone, message, voicemail; an option of none of
        // these kinds does nothing.
        if (option.isUrl()) {
            String redirectUrl = option.getData();
            analytics.sendEvent("url", redirectUrl);

            view.openUrl(option.getData());
        } else if (option.isPhone()) {
            // Empty phone data falls back to config.getFallbackPhoneNumber().
            String referrerUrl = !TextUtils.isEmpty(option.getData())
                    ? option.getData()
                    : config.getFallbackPhoneNumber();
            view.deflectToPhoneNumber(referrerUrl, "manual_redirection");
        } else if (option.isMessage()) {
            analytics.sendEvent("message", null);
            String message = option.getData();

            view.showMessage(null, message);
        } else if (option.isVoicemail()) {
            // Without record permission, the menu is stored and the permission request is made;
            // with it, the "temporary_redirection" id takes handleRecordingResult's non-null
            // branch.
            if (!view.isRecordPermissionGranted()) {
                // Wait for user choice
                currentMenu = menu;
                view.requestRecordPermission();
            } else {
                // Temporary redirection mode, skip dialog
                handleRecordingResult(menu.getId(), "temporary_redirection");
            }
        }
    }

    /**
     * When recordAskUser is false, the state is "recording_permission_not_asked" whatever granted
     * is; the voicemail state is restored after the notice.
     */
    public final void onRecordingPermissionChanged(boolean granted) {
        if (view.isAttached()) {
            String permissionState;
            if (recordAskUser) {
                permissionState = granted ?
                        "recording_permission_granted" : "recording_permission_denied";
            } else {
                permissionState = "recording_permission_not_asked";
            }

            view.notifyRecordingPermission(permissionState);
            view.restoreVoiceMailState();
        }
    }
}

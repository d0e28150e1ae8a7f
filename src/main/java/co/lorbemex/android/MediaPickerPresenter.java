/*
 * Presenter for a screen that gathers photo and video attachments plus an email before submitting.
 * It reads attachment state from the media repository, counts Selected and Pending files as
 * chosen, and pushes results to the navigator only while it is attached. onResume refreshes the
 * record-button state and the quota, then starts four loads through the executor, with callbacks
 * that receive this presenter. submit and onBackClicked both lead to checkRateApp, which calls
 * navigator.showError or navigator.showDialer depending on the rate repository.
 */
package co.lorbemex.android;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.menu.Menu;
import co.lorbemex.android.commons.domain.MediaFile;
import co.lorbemex.android.data.LocalRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MediaPickerPresenter {

    /**
     * Attachment quota in bytes, shown as a remainder in megabytes by onRecordClicked; for
     * example, with 6,000,000 bytes attached, 12,000,000 bytes go to FileUtils.toMegabytes as
     * available.
     */
    private static final long SIZE_LIMIT = 18000000L;

    /**
     * Selected and Pending files both count as chosen, here, in getUploadMedia and in
     * onRecordClicked.
     */
    public final List<MediaFile.Status> mediaStatuses = Arrays.asList(
            MediaFile.Status.Selected, MediaFile.Status.Pending);

    public final CallView3 navigator;
    public final TaskExecutor appExecutors;
    public final MenuRequest uploadUseCase;
    public final MenuUseCase2 settingsUseCase;
    public final MenuUseCase3 menuUseCase;
    public final LoadTextAction takePictureUseCase;
    public final String email;
    public final EndUserLoader getMenuUseCase;
    public final UploadRepository mediaRepository;
    public final LocalRepository localRepository;
    public final SendEmailInteractor sendEmailInteractor;
    public final String emailBody;

    /**
     * Photo and video counts read by loadMediaCounts at construction; canSend compares the current
     * counts against them.
     */
    public int maxPhotos;
    public int maxVideos;
    public boolean photoLoaded;
    public boolean videoReady;
    /**
     * Set by submit and cleared by onBackClicked, which then reports the muted state instead of
     * finishing.
     */
    public boolean submitting;
    public boolean videoLoaded;
    public boolean rateShown;
    public boolean emailSent;

    @NonNull
    public final ContextStore ujetContext;

    @NonNull
    public final ChatSession2 photoCounter;

    // Sending email.
    public String draftEmail;
    public String draftEmailBody;
    public boolean isEmailValid;
    public boolean isMessageValid;
    public boolean isPsa;

    public int menuId;
    public Menu selectedMenu;
    public String menuPath;
    public String menuKey;

    public MediaPickerPresenter(@NonNull ContextStore ujetContext,
                                @NonNull CallView3 navigator,
                                @NonNull TaskExecutor appExecutors,
                                @NonNull MenuRequest uploadUseCase,
                                @NonNull MenuUseCase2 settingsUseCase,
                                @NonNull MenuUseCase3 menuUseCase,
                                @NonNull LoadTextAction takePictureUseCase,
                                @NonNull EndUserLoader getMenuUseCase,
                                @NonNull UploadRepository mediaRepository,
                                @NonNull LocalRepository localRepository,
                                @NonNull SendEmailInteractor sendEmailInteractor,
                                @NonNull ChatSession2 photoCounter,
                                String email, String emailBody, boolean emailSent) {
        this.ujetContext = ujetContext;
        this.navigator = navigator;
        this.appExecutors = appExecutors;
        this.uploadUseCase = uploadUseCase;
        this.settingsUseCase = settingsUseCase;
        this.menuUseCase = menuUseCase;
        this.takePictureUseCase = takePictureUseCase;
        this.getMenuUseCase = getMenuUseCase;
        this.mediaRepository = mediaRepository;
        this.localRepository = localRepository;
        this.sendEmailInteractor = sendEmailInteractor;
        this.photoCounter = photoCounter;
        this.email = email;
        this.emailBody = emailBody;
        this.emailSent = emailSent;
        // The stored email-sent flag is cleared on construction while the passed value stays in
        // the field; the media counts are read last.
        localRepository.setEmailSent(false);
        loadMediaCounts();
    }

    @NonNull
    public final List<MediaFile> getUploadMedia() {
        // Selected files come before Pending ones in the returned list.
        List<MediaFile> medias = new ArrayList<>();
        medias.addAll(mediaRepository.filesByStatus(MediaFile.Status.Selected));
        medias.addAll(mediaRepository.filesByStatus(MediaFile.Status.Pending));
        return medias;
    }

    public final int getUploadMediaCount() {
        return getUploadMedia().size();
    }

    public final void submit() {
        // Set before the attach check, so onBackClicked sees a submit even when the navigator was
        // detached.
        submitting = true;

        if (!navigator.isAttached()) return;

        // In the foreground or when isPsa is set, the controls are enabled again; otherwise the
        // muted state reflects a loaded and ready video or a sent email, and the rate prompt is
        // checked.
        if (navigator.isInForeground() || isPsa) {
            navigator.setControlsEnabled(true, false);
        } else {
            navigator.setMuted(videoLoaded && videoReady || emailSent);
            checkRateApp();
        }
    }

    public final void checkRateApp() {
        RateRepository rateRepository = localRepository.getRateRepository();
        // Nothing happens unless rating is possible. An enabled survey takes precedence: rating is
        // turned off, the survey is marked unanswered and showError is called; otherwise
        // showDialer runs only when shouldShowRating holds.
        if (!rateRepository.isRatePossible()) {
            return;
        }
        if (rateRepository.getRating() != null &&
                rateRepository.getRating().getSurveyEnabled() != null &&
                rateRepository.getRating().getSurveyEnabled()) {
            rateRepository.setRatePossible(false);
            rateRepository.markSurveyUnanswered();
            navigator.showError();
        } else if (rateRepository.shouldShowRating()) {
            navigator.showDialer();
        }
    }

    public final void onResume() {
        // The record state and the quota are refreshed on every resume, before the loads start.
        onRecordClicked();

        final String token = ujetContext.token;
        // The menu and upload loads are skipped once their flags are set. The other two loads run
        // on every onResume.
        if (!rateShown) {
            appExecutors.executeWithCallback(getMenuUseCase, new EndUserLoader.EndUserRequest(),
                    new AgentInfoCallback(this));
        }
        if (!photoLoaded) {
            appExecutors.executeWithCallback(uploadUseCase, new MenuRequest.StringRequest(token),
                    new ChannelsLoadCallback(this));
        }
        appExecutors.executeWithCallback(takePictureUseCase, new LoadTextAction.TextRequest(),
                new OptionsCallback(this));
        // The menu-selection load uses executeOnMain, while the other three use
        // executeWithCallback.
        appExecutors.executeOnMain(menuUseCase, MenuUseCase3.MenuRequest.forSelection(token),
                new MenuCallback2(this));
    }

    public final void loadMediaCounts() {
        maxPhotos = mediaRepository.countByType(MediaFile.Type.Photo);
        maxVideos = mediaRepository.countByType(MediaFile.Type.Video);
    }

    public final void onRecordClicked() {
        if (!navigator.isAttached()) return;

        // Check if we have reached maximum allowed number of media files.
        if (getUploadMediaCount() > 0) {
            List<MediaFile.Status> statuses = Arrays.asList(MediaFile.Status.Selected, MediaFile.Status.Pending);
            mediaRepository.loadFromPreferences();
            // The limit is five chosen files: 5 or more disables the record button, and 4 leaves
            // it enabled. Preferences are reloaded before each count.
            boolean isMediaLimitReached = 5 <= mediaRepository.filesByStatuses(statuses).size();
            Logger3.logDebug("is full : %s", isMediaLimitReached);
            if (isMediaLimitReached) {
                navigator.setVideoEnabled(false);
            } else {
                mediaRepository.loadFromPreferences();
                Logger3.logDebug("media number : %d", mediaRepository.filesByStatuses(
                        Collections.singletonList(MediaFile.Status.Selected)).size());
                navigator.setVideoEnabled(true);
            }
        } else {
            navigator.setVideoEnabled(true);
        }

        if (!navigator.isAttached()) return;

        // Calculate limits and display remaining quota.
        long attachmentsSize = mediaRepository.totalFileSize(mediaStatuses);
        // If the attachments exceed the limit, the available value is negative.
        final double available = FileUtils.toMegabytes(SIZE_LIMIT - attachmentsSize).doubleValue();
        final double attached = FileUtils.toMegabytes(attachmentsSize).doubleValue();

        navigator.showLocation(available, attached, getUploadMediaCount());
        navigator.hideLoading();
    }

    public final void onBackClicked() {
        // All media are cleared on every back press. During a submit, the muted state is reported
        // and the flag is cleared; otherwise navigator.showHangUp and finish are called. The rate
        // check runs in both cases.
        mediaRepository.clearAll();
        if (submitting) {
            if (navigator.isAttached()) {
                navigator.setMuted(videoLoaded && videoReady || emailSent);
            }
            submitting = false;
        } else if (navigator.isAttached()) {
            navigator.showHangUp();
            navigator.finish();
        }

        checkRateApp();
    }

    public final boolean isValidEmail(String string) {
        // Null or empty strings are rejected before the pattern check.
        return !TextUtils.isEmpty(string) && ValidationUtils.isValidEmail(string);
    }

    public final boolean canSend() {
        // When SmartActionManager is initialized, only email and message validity matter;
        // otherwise sending also needs both the photo and video counts at or above the values from
        // loadMediaCounts.
        boolean canUpload = SmartActionManager.INSTANCE.getInitialized();
        if (!canUpload) {
            boolean isPhotoMax = mediaRepository.countByType(MediaFile.Type.Photo) >= maxPhotos;
            boolean isVideoMax = mediaRepository.countByType(MediaFile.Type.Video) >= maxVideos;
            if (!isPhotoMax || !isVideoMax) {
                return false;
            }
        }
        return isEmailValid && isMessageValid;
    }
}

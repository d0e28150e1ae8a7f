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
     * Subtracted from the total attached size. The remainder goes negative once over the limit:
     * 20,000,000 attached gives -2,000,000 before conversion.
     */
    private static final long SIZE_LIMIT = 18000000L;

    /**
     * Selected and Pending files both count as chosen, here, in getSelectedMedia and in
     * updateMediaState.
     */
    public final List<MediaFile.Status> mediaStatuses = Arrays.asList(
            MediaFile.Status.Selected, MediaFile.Status.Pending);

    public final CallView3 navigator;
    public final TaskExecutor useCases;
    public final MenuRequest uploadUseCase;
    public final MenuUseCase2 settingsUseCase;
    public final MenuUseCase3 menuUseCase;
    public final LoadTextAction takePictureUseCase;
    public final String email;
    public final EndUserLoader getMenuUseCase;
    public final UploadRepository mediaCounter;
    public final LocalRepository localRepository;
    public final SendEmailInteractor emailSender;
    public final String emailBody;

    public int maxPhotos;
    public int maxVideos;
    public boolean photoLoaded;
    public boolean videoReady;
    public boolean submitting;
    public boolean videoLoaded;
    public boolean rateShown;
    public boolean emailSent;

    @NonNull
    public final ContextStore view;

    @NonNull
    public final ChatSession2 photoCounter;

    // Sending email.
    public String draftEmail;
    public String draftEmailBody;
    public boolean emailValid;
    public boolean nameValid;
    public boolean attachmentsRequired;

    public int menuId;
    public Menu menu;

    public MediaPickerPresenter(@NonNull ContextStore view,
                                @NonNull CallView3 navigator,
                                @NonNull TaskExecutor useCases,
                                @NonNull MenuRequest uploadUseCase,
                                @NonNull MenuUseCase2 settingsUseCase,
                                @NonNull MenuUseCase3 menuUseCase,
                                @NonNull LoadTextAction takePictureUseCase,
                                @NonNull EndUserLoader getMenuUseCase,
                                @NonNull UploadRepository mediaCounter,
                                @NonNull LocalRepository localRepository,
                                @NonNull SendEmailInteractor emailSender,
                                @NonNull ChatSession2 photoCounter,
                                String email, String emailBody, boolean emailSent) {
        this.view = view;
        this.navigator = navigator;
        this.useCases = useCases;
        this.uploadUseCase = uploadUseCase;
        this.settingsUseCase = settingsUseCase;
        this.menuUseCase = menuUseCase;
        this.takePictureUseCase = takePictureUseCase;
        this.getMenuUseCase = getMenuUseCase;
        this.mediaCounter = mediaCounter;
        this.localRepository = localRepository;
        this.emailSender = emailSender;
        this.photoCounter = photoCounter;
        this.email = email;
        this.emailBody = emailBody;
        this.emailSent = emailSent;
        // The stored flag is reset to false, while this instance keeps the emailSent value it was
        // given.
        localRepository.setEmailSent(false);
        // maxPhotos and maxVideos are taken from the counts at construction. canSend compares
        // later counts against them.
        loadMediaCounts();
    }

    @NonNull
    public final List<MediaFile> getSelectedMedia() {
        List<MediaFile> medias = new ArrayList<>();
        medias.addAll(mediaCounter.filesByStatus(MediaFile.Status.Selected));
        medias.addAll(mediaCounter.filesByStatus(MediaFile.Status.Pending));
        return medias;
    }

    public final int getSelectedCount() {
        return getSelectedMedia().size();
    }

    public final void submit() {
        // Set before the attach check, so onFinish sees a submit even when the navigator was
        // detached.
        submitting = true;

        if (!navigator.isAttached()) return;

        if (navigator.isInForeground() || attachmentsRequired) {
            navigator.setControlsEnabled(true, false);
        } else {
            navigator.setMuted(videoLoaded && videoReady || emailSent);
            checkRateApp();
        }
    }

    public final void checkRateApp() {
        RateRepository rateRepository = localRepository.getRateRepository();
        if (!rateRepository.isRatePossible()) {
            return;
        }
        // Enabled is a Boolean that may be null, so it is checked before unboxing. Clearing
        // ratePossible means this branch runs only once.
        if (rateRepository.getRating() != null &&
                rateRepository.getRating().getEnabled() != null &&
                rateRepository.getRating().getEnabled()) {
            rateRepository.setRatePossible(false);
            rateRepository.markSurveyUnanswered();
            navigator.showError();
        } else if (rateRepository.shouldShowRating()) {
            navigator.showDialer();
        }
    }

    public final void subscribe() {
        updateMediaState();

        final String token = view.token;
        // The menu and upload loads are skipped once their flags are set. The other two loads run
        // on every subscribe.
        if (!rateShown) {
            useCases.executeWithCallback(getMenuUseCase, new EndUserLoader.EndUserRequest(),
                    new AgentInfoCallback(this));
        }
        if (!photoLoaded) {
            useCases.executeWithCallback(uploadUseCase, new MenuRequest.StringRequest(token),
                    new ChannelsLoadCallback(this));
        }
        useCases.executeWithCallback(takePictureUseCase, new LoadTextAction.TextRequest(),
                new OptionsCallback(this));
        useCases.executeOnMain(menuUseCase, MenuUseCase3.MenuRequest.forSelection(token),
                new MenuCallback2(this));
    }

    public final void loadMediaCounts() {
        maxPhotos = mediaCounter.countByType(MediaFile.Type.Photo);
        maxVideos = mediaCounter.countByType(MediaFile.Type.Video);
    }

    public final void updateMediaState() {
        if (!navigator.isAttached()) return;

        // Check if we have reached maximum allowed number of media files.
        if (getSelectedCount() > 0) {
            List<MediaFile.Status> statuses = Arrays.asList(MediaFile.Status.Selected, MediaFile.Status.Pending);
            mediaCounter.refresh();
            boolean isMediaLimitReached = 5 <= mediaCounter.filesByStatuses(statuses).size();
            Logger3.logDebug("is full : %s", isMediaLimitReached);
            if (isMediaLimitReached) {
                navigator.setVideoEnabled(false);
            } else {
                mediaCounter.refresh();
                Logger3.logDebug("media number : %d", mediaCounter.filesByStatuses(
                        Collections.singletonList(MediaFile.Status.Selected)).size());
                navigator.setVideoEnabled(true);
            }
        } else {
            navigator.setVideoEnabled(true);
        }

        if (!navigator.isAttached()) return;

        // Calculate limits and display remaining quota.
        long attachmentsSize = mediaCounter.totalFileSize(mediaStatuses);
        final double available = FileUtils.nanosToSeconds(SIZE_LIMIT - attachmentsSize).doubleValue();
        final double attached = FileUtils.nanosToSeconds(attachmentsSize).doubleValue();

        navigator.showLocation(available, attached, getSelectedCount());
        navigator.hideLoading();
    }

    public final void onFinish() {
        // Files are cleared before branching, and submitting is reset so the next finish takes the
        // hang-up path.
        mediaCounter.clearAll();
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
        // Null or empty input is rejected before the validator is called.
        return !TextUtils.isEmpty(string) && ValidationUtils.isValidEmail(string);
    }

    public final boolean canSend() {
        // Before initialization, sending needs both the photo and video counts at or above their
        // maxima. For example, maxPhotos 2 with 2 photos but maxVideos 1 with 0 videos gives
        // false.
        boolean canUpload = SmartActionManager.initialized;
        if (!canUpload) {
            boolean isPhotoMax = mediaCounter.countByType(MediaFile.Type.Photo) >= maxPhotos;
            boolean isVideoMax = mediaCounter.countByType(MediaFile.Type.Video) >= maxVideos;
            if (!isPhotoMax || !isVideoMax) {
                return false;
            }
        }
        return emailValid && nameValid;
    }
}

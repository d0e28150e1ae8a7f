/*
 * Handles the video smart action steps. Cancel reports or cancels the action, clears the ongoing
 * smart action and any pending video files, and shows the call-started screen. Request loads a
 * text and shows it through showCallError, and finish shows the call-ended screen. Each screen
 * update is skipped when the CallScreen is not attached.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.commons.domain.MediaFile;
import co.lorbemex.android.commons.util.Preconditions;
import co.lorbemex.android.data.LocalRepository;

public final class VideoSmartActionController {

    public final LocalRepository localRepository;

    public final UjetApi requestExecutor;

    @NonNull
    public final UploadRepository mediaFileManager;

    public final LoadTextAction videoSmartAction;

    public final AttachVideosCache videoRequestRecord;

    public final CallScreen mediaUploader;

    public final TaskExecutor uploadRequester;

    public VideoSmartActionController(@NonNull LocalRepository localRepository,
                                      @NonNull UjetApi requestExecutor,
                                      @NonNull UploadRepository mediaFileManager,
                                      @NonNull AttachVideosCache videoRequestRecord,
                                      @NonNull CallScreen mediaUploader,
                                      @NonNull TaskExecutor uploadRequester,
                                      @NonNull LoadTextAction videoSmartAction) {
        this.localRepository = localRepository;
        this.requestExecutor = requestExecutor;
        // mediaUploader is the only argument checked for null here, and every method calls it.
        this.mediaUploader = Preconditions.checkNotNull(mediaUploader);
        this.mediaFileManager = mediaFileManager;
        this.uploadRequester = uploadRequester;
        this.videoSmartAction = videoSmartAction;
        this.videoRequestRecord = videoRequestRecord;
    }

    public final void cancelVideoUpload() {
        // While an agent request is ongoing, a canceled status is sent in session; otherwise the
        // smart action is canceled through the helper.
        if (localRepository.isOngoingSmartActionAgentRequest()) {
            SmartActionHelper.sendInSessionSmartActionStatus(requestExecutor,
                    localRepository, "video", "canceled");
        } else {
            SmartActionHelper.cancelSmartAction("video");
        }
        // Cleared only after the status is sent, so the helper gets the repository before the
        // ongoing smart action is removed.
        localRepository.clearOngoingSmartAction();

        // Only video files still Pending are removed.
        mediaFileManager.removeByStatusAndType(MediaFile.Status.Pending, MediaFile.Type.Video);

        if (mediaUploader.isAttached()) {
            mediaUploader.showCallStarted();
        }
    }

    public final void requestVideoUpload() {
        // Runs LoadTextAction through executeOnMain with an empty TextRequest; errors are ignored.
        uploadRequester.executeOnMain(videoSmartAction, new LoadTextAction.TextRequest(),
                new UseCase.ResultCallback<LoadTextAction.TextEvent>() {
                @Override
                public final void onSuccess(LoadTextAction.TextEvent response) {
                    if (mediaUploader.isAttached()) {
                        mediaUploader.showCallError(response.text);
                    }
                }

                @Override
                public final void onError() {

                }
    });
    }

    public final void finishVideoUpload() {
        if (mediaUploader.isAttached()) {
            mediaUploader.showCallEnded();
        }
    }
}

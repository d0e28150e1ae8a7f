/*
 * Coordinates video attachments between the upload repository's media cache, the attachment
 * notifier and a VideoRecordingView. cancel reports or cancels the video smart action and clears
 * the ongoing action and every video file. It then notifies the attachment cache and broadcasts a
 * media state update. showFirstVideo previews the first selected or pending video, selected first,
 * or hides the recording view when there are none. With a null media cache the selected list is
 * empty and clearing only broadcasts.
 */
package co.lorbemex.android;

import android.content.Context;

import androidx.annotation.NonNull;

import co.lorbemex.android.commons.domain.MediaFile;
import co.lorbemex.android.commons.util.Preconditions;
import co.lorbemex.android.data.LocalRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A manager for video recordings: cancels, clears and previews them.
 */
public final class VideoRecordingManager {

    public final Context appContext;
    public final AttachVideosCache notifier;
    public final LocalRepository repository;
    public final VideoRecordingView view;
    public final UjetApi store;
    /**
     * The only collaborator not marked NonNull, and every method that uses it checks it for null
     * first.
     */
    public final UploadRepository mediaCache;
    public MediaFile currentVideo;

    public VideoRecordingManager(@NonNull Context context,
                                 @NonNull LocalRepository smartActionRepository,
                                 @NonNull UjetApi ujetStore,
                          UploadRepository upoadRepository,
                                 @NonNull AttachVideosCache eventNotifier,
                                 @NonNull VideoRecordingView videoRecordingView) {
        appContext = context.getApplicationContext();
        repository = smartActionRepository;
        store = ujetStore;
        view = Preconditions.checkNotNull(videoRecordingView);
        mediaCache = upoadRepository;
        notifier = eventNotifier;
    }

    /**
     * Cancels the smart action, clears the videos and sends feedback to the server when necessary.
     */
    public final void cancel() {
        // For an agent-requested smart action in this session, a canceled status for video is sent
        // through the API; otherwise SmartActionHelper.cancelSmartAction is called for video.
        if (repository.isOngoingSmartActionAgentRequest()) {
            SmartActionHelper.sendInSessionSmartActionStatus(store, repository, "video", "canceled");
        } else {
            SmartActionHelper.cancelSmartAction("video");
        }
        repository.clearOngoingSmartAction();

        clearVideos();
        // Runs after clearVideos, so the notifier receives the selected videos as they stand after
        // clearing.
        notifier.attachMedia(getSelectedVideos());
        Broadcasts.sendMediaStateUpdate(appContext);

        if (view.isAttached()) {
            view.hideRecording();
        }
    }

    @NonNull
    public final List<MediaFile> getSelectedVideos() {
        List<MediaFile> videos;
        if (null != mediaCache) {
            videos = mediaCache.filesByStatusAndType(MediaFile.Status.Selected, MediaFile.Type.Video);
        } else {
            videos = new ArrayList<MediaFile>();
        }
        return videos;
    }

    public final void clearVideos() {
        // Notifies with the selection as it was before anything is removed.
        notifier.attachMedia(getSelectedVideos());
        if (null != mediaCache) {
            MediaFile.Type type = MediaFile.Type.Video;
            // The stored list is reloaded before editing and saved afterwards, so the removals
            // persist. Each video is deleted through the cache and then removed via the iterator,
            // which avoids ConcurrentModificationException on the list.
            mediaCache.loadFromPreferences();
            Iterator<MediaFile> iterator = mediaCache.getMediaFiles().iterator();
            while (iterator.hasNext()) {
                MediaFile file = iterator.next();
                if (file.getType().equals(type)) {
                    mediaCache.deleteFiles(file);
                    iterator.remove();
                }
            }
            mediaCache.saveToPreferences();
        }
        Broadcasts.sendMediaStateUpdate(appContext);
    }

    public final void showFirstVideo() {
        final List<MediaFile> videos = new ArrayList<>();
        videos.addAll(getSelectedVideos());
        videos.addAll(null != mediaCache ? mediaCache.filesByStatusAndType(MediaFile.Status.Pending, MediaFile.Type.Video) : new ArrayList<MediaFile>());
        // With no selected or pending videos, currentVideo keeps its previous value.
        if (videos.isEmpty()) {
            if (view.isAttached()) {
                view.hideRecording();
            }
            return;
        }

        // With two selected videos and one pending video, the first selected one is previewed.
        currentVideo = videos.get(0);

        if (view.isAttached()) {
            view.showVideoPreview(currentVideo.getThumbnailFilename());
        }
    }
}

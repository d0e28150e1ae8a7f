/*
 * Shows a preview frame of a recorded video and lets the user send it, go back to choose again, or
 * discard it. A VideoRecordingManager built in onCreate with this fragment as its view handles the
 * clicks and calls back through the view methods to show the preview, swap dialogs or dismiss.
 * Each resume asks the presenter to show the first video. Sending marks the current video Pending
 * and fires upload broadcasts before closing the dialog.
 */
package co.lorbemex.android.app.request.video.preview;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import co.lorbemex.android.DialogBuilder;
import co.lorbemex.android.AttachVideosCache;
import co.lorbemex.android.BaseDialogFragment;
import co.lorbemex.android.FragmentTransactions;
import co.lorbemex.android.R;
import co.lorbemex.android.ServiceProvider;
import co.lorbemex.android.SmartActionsFactory;
import co.lorbemex.android.UploadRepository;
import co.lorbemex.android.Broadcasts;
import co.lorbemex.android.VideoRecordingManager;
import co.lorbemex.android.VideoRecordingView;
import co.lorbemex.android.app.request.video.source.VideoSourceDialogFragment;
import co.lorbemex.android.commons.domain.MediaFile;
import co.lorbemex.android.data.LocalRepository;
import co.lorbemex.android.internal.UjetInternal;
import co.lorbemex.android.ui.button.FancyButton;
import co.lorbemex.android.ui.style.UjetViewStyler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Collections;

public class VideoPreviewDialogFragment extends BaseDialogFragment implements VideoRecordingView {

    /**
     * These view references are set in onCreateDialog and cleared in onDestroyView, so the view
     * methods that use them need the dialog to exist.
     */
    public ImageButton cancelButton;
    public VideoRecordingManager presenter;
    public ImageView previewImage;
    public FancyButton sendButton;

    @Keep
    public VideoPreviewDialogFragment() {
    }

    private void onCancelClicked(View view) {
        // Clears the videos, then hides the preview and turns the send button into a cancel
        // button.
        presenter.clearVideos();
        if (presenter.view.isAttached()) {
            presenter.view.showVideoPreview(null);
            presenter.view.showRecordingStopped();
        }
    }

    private void onSelectAgainClicked(View view) {
        // Clears the videos and returns to the video source dialog.
        presenter.clearVideos();
        if (presenter.view.isAttached()) {
            presenter.view.showRecordingStarted();
        }
    }

    private void onSendClicked(View view) {
        VideoRecordingManager presenter = this.presenter;
        // Marks only the current video Pending, then broadcasts the smart-action upload action and
        // asks for video uploads. Last, it closes this dialog through the presenter's view. A null
        // cache skips the status change, but the broadcasts still go out.
        UploadRepository uploadRepository = presenter.mediaCache;
        if (uploadRepository != null) {
            uploadRepository.setStatusForAll(Collections.singletonList(presenter.currentVideo), MediaFile.Status.Pending);
        }
        Intent intent = new Intent();
        intent.setAction("co.lorbemex.android.SMART_ACTION.UPLOAD_VIDEO");
        LocalBroadcastManager.getInstance(presenter.appContext).sendBroadcast(intent);
        Broadcasts.sendUploadMedias(presenter.appContext, MediaFile.Type.Video);
        if (presenter.view.isAttached()) {
            presenter.view.hideRecording();
        }
    }

    @Override
    public void showRecordingStarted() {
        FragmentTransactions.replaceDialogFragment(this, new VideoSourceDialogFragment(), "VideoSourceDialogFragment");
    }

    @Override
    public void showRecordingStopped() {
        sendButton.setText(getActivity().getString(R.string.ujet_common_cancel));
        // Replaces the send listener, so from here on the button cancels the whole flow instead of
        // sending.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.cancel();
            }
        });
    }

    @Override
    public void dismissDialog() {
        presenter.cancel();
    }

    @Override
    public void hideRecording() {
        dismiss();
    }

    @Override
    public boolean isAttached() {
        return isAdded();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Without an activity the presenter can't be built, so the dialog is dismissed and
        // presenter stays null.
        if (activity == null) {
            dismiss();
            return;
        }
        presenter =
            new VideoRecordingManager(activity, LocalRepository.getInstance(activity,
                ServiceProvider.provideConfiguration()),
                ServiceProvider.provideApiClient(activity),
                UjetInternal.getCurrentUploadRepository(activity),
                SmartActionsFactory.INSTANCE.get(AttachVideosCache.class), this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogBuilder builder = createRouter();
        builder.contentId = R.layout.ujet_dialog_video_preview;
        DialogBuilder titledBuilder = builder
            .setTitle(R.string.ujet_video_title)
            .setMessage(R.string.ujet_video_preview_description);
        titledBuilder.height = getDialogMaxHeight();
        titledBuilder.gravity = 17;
        Dialog dialog = titledBuilder.setCancelable(false).build();
        cancelButton = dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this::onCancelClicked);
        previewImage = dialog.findViewById(R.id.video_preview);
        FancyButton selectAgainButton = dialog.findViewById(R.id.select_again);
        UjetViewStyler.styleInvertedButton(getStyle(), selectAgainButton);
        selectAgainButton.setOnClickListener(this::onSelectAgainClicked);
        sendButton = dialog.findViewById(R.id.send);
        UjetViewStyler.stylePrimaryButton(getStyle(), sendButton);
        sendButton.setOnClickListener(this::onSendClicked);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        previewImage = null;
        sendButton = null;
        cancelButton = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the presenter to show the first video again each time the dialog resumes.
        presenter.showFirstVideo();
    }

    @Override
    public void showVideoPreview(String videoFramePath) {
        // A null or empty path hides both the image and its cancel button. Otherwise the file at
        // the path is decoded into a BitmapDrawable and shown.
        if (TextUtils.isEmpty(videoFramePath)) {
            cancelButton.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.VISIBLE);
            Drawable image = new BitmapDrawable(getResources(), videoFramePath);
            previewImage.setImageDrawable(image);
        }
    }
}

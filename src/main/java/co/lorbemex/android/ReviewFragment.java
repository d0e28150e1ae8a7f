/*
 * Inflates a playback layout, labels and wires two buttons, and hands the chosen outcome to the
 * listener: retry passes the output URI to discardAndRetry, and confirm passes it to
 * finishWithResult. The player is given that same URI.
 */
package co.lorbemex.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.lorbemex.android.libs.easyvideoplayer.EasyVideoPlayer;

/**
 * Plays back a recorded video so the end user can retry or keep it.
 */
public class ReviewFragment extends MediaPreviewFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ujet_mcam_fragment_videoplayback, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        confirmButton.setText(listener.getConfirmLabel());
        retryButton.setText(listener.getRetryLabel());
        retryButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        ((EasyVideoPlayer) view.findViewById(R.id.playbackView)).setSource(outputUri);
    }

    @Override
    public final void onClick(View view) {
        // One handler serves both buttons, told apart by view id; any other id is ignored.
        if (view.getId() == R.id.retry) {
            listener.discardAndRetry(outputUri);
        } else if (view.getId() == R.id.confirm) {
            listener.finishWithResult(outputUri);
        }
    }
}

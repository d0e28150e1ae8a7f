/*
 * Base preview screen for captured media. It reads the output URI, the primary color and the retry
 * flag from the fragment arguments. On attach it takes the host activity as its
 * VideoCaptureSettings listener. On view creation it finds the control frame and the retry and
 * confirm buttons, colors them by how light the primary color is, and hides retry when the
 * arguments turn it off. Resume releases any orientation lock, and destroying the view drops the
 * view references.
 */
package co.lorbemex.android;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public abstract class MediaPreviewFragment extends Fragment implements UriProvider, View.OnClickListener {

    public VideoCaptureSettings listener;
    public Uri outputUri;
    public View controlsFrame;
    public Button retryButton;
    public Button confirmButton;
    public int primaryColor;

    @Override
    public final Uri getUri() {
        // Reads the arguments on every call, so they must be set and hold output_uri; without
        // arguments getArguments returns null and this throws.
        return getArguments().getParcelable("output_uri");
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement VideoCaptureSettings, or this cast throws
        // ClassCastException.
        listener = (VideoCaptureSettings) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        controlsFrame = null;
        retryButton = null;
        confirmButton = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        outputUri = getArguments().getParcelable("output_uri");

        controlsFrame = view.findViewById(R.id.controlsFrame);
        retryButton = view.findViewById(R.id.retry);
        confirmButton = view.findViewById(R.id.confirm);
        primaryColor = getArguments().getInt("primary_color");
        // A dark primary colour is darkened, and both buttons get the light text colour for
        // contrast.
        if (!AppUtils.isLightColor(primaryColor)) {
            primaryColor = AppUtils.darken(primaryColor);
            int textColor = ContextColorCompat.getColor(view.getContext(), R.color.ujet_mcam_color_light);
            retryButton.setTextColor(textColor);
            confirmButton.setTextColor(textColor);
        } else {
            int textColor = ContextColorCompat.getColor(view.getContext(), R.color.ujet_mcam_color_dark);
            retryButton.setTextColor(textColor);
            confirmButton.setTextColor(textColor);
        }

        controlsFrame.setBackgroundColor(primaryColor);
        // Retry stays visible when allow_retry is missing, because the default passed is true.
        retryButton.setVisibility(getArguments().getBoolean("allow_retry", true) ? View.VISIBLE : View.GONE);
    }

}

/*
 * Displays one piece of media from the launching intent: a photo path in the "photo" extra is
 * loaded into the image view, otherwise a local file path in the "video" extra is given to the
 * video player. The view not in use is hidden. The activity registers itself as the player's
 * callback, and only onLoadFailed acts, showing an error toast and closing the screen. initViews
 * shows an error when the system WebView is missing.
 */
package co.lorbemex.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import co.lorbemex.android.BaseActivity;
import co.lorbemex.android.ChatViewCallbacks;
import co.lorbemex.android.ImageRequestBuilder;
import co.lorbemex.android.Logger3;
import co.lorbemex.android.R;
import co.lorbemex.android.WebViewErrorHelper;
import co.lorbemex.android.libs.easyvideoplayer.EasyVideoPlayer;

import java.io.File;

/**
 * Generic media preview for a photo or a video given in the intent.
 */
public class UjetMediaPreviewActivity extends BaseActivity implements ChatViewCallbacks {
    public EasyVideoPlayer videoPlayer;
    public ImageView imageView;

    @Override
    public final void initViews() {
        // Only logs and shows the error; the screen still opens.
        if (WebViewErrorHelper.isWebViewMissing(getApplicationContext())) {
            Logger3.logWarning("Web view is disabled");
            WebViewErrorHelper.showWebViewError(getApplicationContext());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ujet_activity_media_preview);

        imageView = (ImageView) findViewById(R.id.imageView);

        videoPlayer = (EasyVideoPlayer) findViewById(R.id.playbackView);
        // Routes player events to this activity; all of them except onLoadFailed do nothing here.
        videoPlayer.setCallback(this);

        final Intent intent = getIntent();
        if (intent != null) {
            final String photoUrlString = intent.getStringExtra("photo");
            final String videoUrlString = intent.getStringExtra("video");

            // A non-empty photo extra wins over the video extra; if both are empty, neither view
            // is hidden and nothing is loaded.
            if (!TextUtils.isEmpty(photoUrlString)) {
                new ImageRequestBuilder(this)
                        .fromPath(photoUrlString)
                        .into(imageView);

                videoPlayer.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(videoUrlString)) {
                imageView.setVisibility(View.GONE);
                // The extra is treated as a file system path, not a URL, and turned into a file
                // Uri.
                videoPlayer.setSource(Uri.fromFile(new File(videoUrlString)));
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Views are dropped once the activity is destroyed so they are not kept alive through
        // these fields.
        videoPlayer = null;
        imageView = null;
    }

    @Override
    public final void onConnecting() {

    }

    @Override
    public final void onLoaderDelayExpired() {

    }

    @Override
    public final void onAgentJoined() {

    }

    @Override
    public final void onAgentLeft() {

    }

    @Override
    public final void onNewMessage() {

    }

    @Override
    public final void onLoadFailed(Exception exception) {
        // Any load failure shows the common error message and closes the preview.
        Toast.makeText(this, R.string.ujet_common_error, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public final void onSplashShown() {

    }

    @Override
    public final void onFinished() {

    }

    @Override
    public final void onQueueUpdated() {

    }
}

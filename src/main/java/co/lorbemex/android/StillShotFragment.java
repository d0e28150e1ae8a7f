/*
 * Previews a captured still image and lets the user confirm or retry. The retry and confirm
 * buttons pass outputUri to the listener's discardAndRetry or finishWithResult. The image is
 * decoded in a pre-draw listener once the ImageView is measured, so BitmapLoader can scale it to
 * the view's size; a failed decode shows a long toast instead. The bitmap lives in a field, is
 * recycled in onDestroyView, and that method also drops the ImageView reference.
 */
package co.lorbemex.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * This Fragment handles the preview and acceptance of a stillshot.
 */
public class StillShotFragment extends MediaPreviewFragment {
    public ImageView stillShotImage;
    /**
     * Owned by this fragment: reused on a later pre-draw instead of decoding again, and recycled
     * and cleared in onDestroyView.
     */
    public Bitmap bitmap;

    @Override
    public final void onClick(View view) {
        // Clicks from views other than these two ids are ignored.
        if (view.getId() == R.id.retry) {
            listener.discardAndRetry(outputUri);
        } else if (view.getId() == R.id.confirm) {
            listener.finishWithResult(outputUri);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ujet_mcam_fragment_stillshot, container, false);
    }

    @Override
    public final void onDestroyView() {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            // If recycle throws, the trace is printed and the field keeps its old reference.
            try {
                this.bitmap.recycle();
                this.bitmap = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // With the view reference cleared, a pending pre-draw callback sees null and does nothing.
        this.stillShotImage = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.stillShotImage = view.findViewById(R.id.stillshot_imageview);
        // The buttons and listener are inherited fields and must already be set when
        // super.onViewCreated returns.
        this.confirmButton.setText(this.listener.getConfirmLabel());
        this.retryButton.setText(this.listener.getRetryLabel());
        this.retryButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        // Measured sizes are known only by pre-draw; for example, a 1080 by 720 view passes width
        // 1080 and height 720 to decodeScaled.
        this.stillShotImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (StillShotFragment.this.stillShotImage != null) {
                    if (StillShotFragment.this.isAdded()) {
                        int width = StillShotFragment.this.stillShotImage.getMeasuredWidth();
                        int height = StillShotFragment.this.stillShotImage.getMeasuredHeight();
                        // Decoding happens only when no bitmap is held, so a rebuilt view reuses
                        // one that survived.
                        if (StillShotFragment.this.bitmap == null) {
                            StillShotFragment.this.bitmap = BitmapLoader.decodeScaled(StillShotFragment.this.outputUri.getPath(), width, height);
                        }

                        if (StillShotFragment.this.bitmap == null)  {
                            StillShotFragment.this.getString( R.string.ujet_mcam_image_preview_error_title);
                            String message = StillShotFragment.this.getString( R.string.ujet_mcam_image_preview_error_message);
                            Toast.makeText(StillShotFragment.this.getActivity(), message, Toast.LENGTH_LONG).show();
                        } else {
                            StillShotFragment.this.stillShotImage.setImageBitmap(StillShotFragment.this.bitmap);
                        }
                    }

                    // The listener is removed even when the fragment was not added, so decoding is
                    // attempted at most on the first pre-draw with a live view.
                    StillShotFragment.this.stillShotImage.getViewTreeObserver().removeOnPreDrawListener(this);
                }

                // Returning true lets the current frame draw.
                return true;
            }
        });
    }
}

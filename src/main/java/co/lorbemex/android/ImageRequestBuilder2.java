/*
 * Chainable image request: the configuration methods return the builder, and callback or into
 * delivers the result to a BitmapCallback or an ImageView.
 */
package co.lorbemex.android;

import android.widget.ImageView;

public interface ImageRequestBuilder2 {

    ImageRequestBuilder2 reset();

    ImageRequestBuilder2 priority(int priority);

    ImageRequestBuilder2 placeholder(int res);

    ImageRequestBuilder2 error(int res);

    ImageRequestBuilder2 size(int width, int height);

    void callback(BitmapCallback callback);

    void into(ImageView imageView);

}

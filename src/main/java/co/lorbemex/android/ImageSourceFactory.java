/*
 * Starts an ImageRequestBuilder2 from either a file path string or a Uri.
 */
package co.lorbemex.android;

import android.net.Uri;

public interface ImageSourceFactory {

    ImageRequestBuilder2 fromPath(String path);

    ImageRequestBuilder2 fromUri(Uri uri);

}

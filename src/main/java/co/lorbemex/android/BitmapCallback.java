/*
 * Receives a loaded Bitmap, or an error signal that carries no details.
 */
package co.lorbemex.android;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onLoaded(Bitmap bitmap);
    void onError();
}

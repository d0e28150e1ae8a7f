package co.lorbemex.android;

import android.graphics.Bitmap;

/**
 * Single-method check, so a lambda can implement it.
 */
public interface BitmapFilter {
  /**
   * @param bitmap the bitmap to validate
   * @return true if the image is valid, false if invalid.
   */
  boolean isValid(Bitmap bitmap);
}

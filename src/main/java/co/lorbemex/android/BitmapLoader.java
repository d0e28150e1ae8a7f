package co.lorbemex.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/**
 * Decodes image files sampled down toward a target size and rotated by their EXIF orientation.
 */
public final class BitmapLoader {

    /**
     * Utility function for decoding an image file. The decoded bitmap will
     * be optimized for further scaling to the requested destination dimensions
     * and scaling logic.
     *
     * @param photoPath   Location of the picture to decode.
     * @param dstWidth    Width of destination area.
     * @param dstHeight   Height of destination area.
     * @return Decoded bitmap, or null if image cannot be decoded.
     */
    public static Bitmap decodeScaled(String photoPath, int dstWidth, int dstHeight) {
        int orientation = 0;
        // format: 1, 3, 6, 8
        try {
            // Unreadable EXIF data, or any orientation other than the three rotations, leaves
            // orientation at 0, so the image is decoded unrotated.
            ExifInterface exifReader = new ExifInterface(photoPath);
            int exifOrientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // 90 degrees
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                orientation = 90;
            }
            // 180 degrees
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                orientation = 180;
            }
            // 270 degrees
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                orientation = 270;
            }
        } catch (IOException e) {
            Log.e("exif", "Error when trying to get exif data from : " + photoPath, e);
        }
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // This first pass reads only the dimensions, without allocating pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bmOptions);

        int photoWidth = bmOptions.outWidth;
        int photoHeight = bmOptions.outHeight;

        int videoWidth;
        int videoHeight;
        // Rotated 90 or 270 degrees.
        if (orientation == 90 || orientation == 270) {
            videoWidth = photoHeight;
            videoHeight = photoWidth;
        } else {
            videoWidth = photoWidth;
            videoHeight = photoHeight;
        }

        // Determine how much to scale down the image
        int scaleFactor = 1;
        if (videoHeight > dstHeight || videoWidth > dstWidth) {
            // Example: 3000x4000 into 1080x1920 gives a height ratio of 4000/1920 ≈ 2.08, rounded
            // to 2, and a width ratio of 3000/1080 ≈ 2.78, rounded to 3. The minimum is 2.
            // BitmapFactory rounds sample sizes down to a power of two and treats values below 1
            // as 1.
            final int halfHeight = Math.round(videoHeight / (float) dstHeight);
            final int halfWidth = Math.round(videoWidth / (float) dstWidth);

            // Use the smaller of the two rounded ratios.
            scaleFactor = Math.min(halfHeight, halfWidth);
        }

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;

        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);
        if (bitmap == null) {
            return null;
        }

        // Rotate the image if necessary.
        Matrix matrix = new Matrix();
        // Rotation is applied after sampling, so sampling uses the stored pixel dimensions. A null
        // first decode returns null before this point.
        matrix.preRotate(orientation);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

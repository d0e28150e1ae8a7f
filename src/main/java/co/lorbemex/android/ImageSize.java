package co.lorbemex.android;

/**
 * Upper bounds for image dimensions, 640 by 480.
 */
public final class ImageSize {

    /**
     * Limit the image size to a specific width and height.
     */
    public static final Integer WIDTH = 640;
    public static final Integer HEIGHT = 480;

}

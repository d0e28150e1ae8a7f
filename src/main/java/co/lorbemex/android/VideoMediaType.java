package co.lorbemex.android;

/**
 * Both the media type and the display name are the fixed string "video".
 */
public final class VideoMediaType extends InitConfig {
    @Override
    public final String getMediaType() {
        return "video";
    }

    @Override
    public final String getDisplayName() {
        return "video";
    }
}

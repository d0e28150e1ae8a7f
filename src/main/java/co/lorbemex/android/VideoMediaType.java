package co.lorbemex.android;

/**
 * A video call: its singular and plural entity names are both the fixed string "video".
 */
public final class VideoMediaType extends InitConfig {
    @Override
    public final String getEntityName() {
        return "video";
    }

    @Override
    public final String getEntityNamePlural() {
        return "video";
    }
}

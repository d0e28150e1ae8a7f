package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body that registers an uploaded video with its communication: the keys of the uploaded parts
 * and, when given, the media index (the smart action the video answers).
 */
public final class UploadMetadata {

    @SerializedName("media_index")
    private Integer chunkSize;

    @SerializedName("parts")
    private List<KeyPart> parts;

    public static void setChunkSize(UploadMetadata target, int chunkSize) {
        target.chunkSize = chunkSize;
    }

    public static void addPart(UploadMetadata target, KeyPart part) {
        if (target.parts == null) {
            target.parts = new ArrayList<>();
        }
        target.parts.add(part);
    }

    public static final class KeyPart {
        @SerializedName("key")
        private String value;

        public void setValue(String value) {
            this.value = value;
        }
    }
}

/*
 * Holds one attachment's file reference, thumbnail, size and camera-origin flag; @SerializedName
 * maps each field to a key of the same name for the serializer.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

public final class AttachmentPayload {
    @SerializedName("file")
    private String file;

    @SerializedName("thumbnail")
    private String thumbnail;

    /**
     * Boxed Integer and Boolean fields can hold null, unlike int and boolean.
     */
    @SerializedName("size")
    private Integer size;

    @SerializedName("fromCamera")
    private Boolean fromCamera;

    public String getFile() {
        return file;
    }

    public Boolean getFromCamera() {
        return fromCamera;
    }
    public void setFromCamera(Boolean fromCamera) {
        this.fromCamera = fromCamera;
    }
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
    public void setFile(String file) {
        this.file = file;
    }
}

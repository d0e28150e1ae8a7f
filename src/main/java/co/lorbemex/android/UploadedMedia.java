/*
 * JSON model of an uploaded media item mapping media_id, url and s3_path; only id and the S3 path
 * are readable.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

public final class UploadedMedia {
    @SerializedName("media_id")
    public int id;

    @SerializedName("url")
    private String url;

    @SerializedName("s3_path")
    private String s3Path;

    public final String getS3Path() {
        return s3Path;
    }
}

/*
 * Holds one attachment status record. Each field is filled from the key named in its
 * SerializedName annotation, and fail_reason and attachment_count may be null.
 */
package co.lorbemex.android;

import androidx.annotation.Nullable;

import co.lorbemex.android.commons.libs.uson.SerializedName;

public final class AttachmentStatus {
    @SerializedName("status")
    public String status;

    @SerializedName("type")
    public String type;

    @SerializedName("id")
    public int id;

    @Nullable
    @SerializedName("fail_reason")
    public String failReason;

    @Nullable
    @SerializedName("attachment_count")
    public String attachmentCount;
}

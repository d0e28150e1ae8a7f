/*
 * Request kinds, each paired with a string name; fromRequestName maps a name back to its constant.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

public enum RequestType {
    PHOTO("request_photos"),
    PHOTO_PREVIEW("request_photos_preview"),
    SCREENSHOT_PREVIEW("request_screenshots_preview"),
    SCREENSHOT("request_screenshots"),
    TEXT("request_text"),
    VIDEO("request_videos"),
    VIDEO_PREVIEW("request_videos_preview"),
    VERIFY("request_verification"),
    COBROWSE("request_cobrowse");

    @NonNull
    public final String requestName;

    RequestType(@NonNull String requestName) {
        this.requestName = requestName;
    }

    /**
     * Linear scan over the nine constants; returns null when nothing matches, including a null
     * name, since equals(null) is false.
     */
    public static RequestType fromRequestName(String requestName) {
        for (RequestType requestType : RequestType.values()) {
            if (requestType.requestName.equals(requestName)) {
                return requestType;
            }
        }
        return null;
    }
}

/*
 * FAQ setting with an enabled flag and a URL. The URL is normalized when it is read, and
 * isAvailable requires both the flag and a non-empty URL.
 */
package co.lorbemex.android.clean.entity.company;

import android.text.TextUtils;

import androidx.annotation.Keep;

import co.lorbemex.android.commons.libs.uson.SerializedName;
import co.lorbemex.android.StringBuilderFactory;

/**
 * FAQ Setting
 */

public class FaqSetting {
    @SerializedName("enabled")
    private boolean isEnabled;
    @SerializedName("url")
    private String url;

    public final String getUrl() {
        if (url != null) {
            url = url.trim();
            if (!url.startsWith("http")) {
                url = StringBuilderFactory.newBuilder("http://").append(url).toString();
            }
        }
        return url;
    }

    public final boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Reads the raw field rather than calling getUrl, so a url of only spaces counts as available
     * until getUrl trims it to empty.
     */
    public final boolean isAvailable() {
        return isEnabled && !TextUtils.isEmpty(url);
    }

    @Keep
    public FaqSetting() {}
}

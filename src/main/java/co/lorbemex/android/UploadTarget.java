/*
 * Deserialized upload destination: a url and a map of string fields, read from the url and fields
 * keys and left null when never set.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

import java.util.HashMap;

public final class UploadTarget {

    @SerializedName("url")
    private String url;

    @SerializedName("fields")
    private HashMap<String, String> fields;

    public final HashMap<String, String> getFields() {
        return fields;
    }

    public final String getUrl() {
        return url;
    }
}

package co.lorbemex.android;

import android.os.Parcel;

import androidx.annotation.NonNull;

import co.lorbemex.android.commons.libs.uson.SerializedName;
import co.lorbemex.android.commons.libs.uson.TypeToken;
import co.lorbemex.android.commons.libs.uson.Uson;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A CustomData object lets you provide information about the customer, such as name, email address,
 * and any other info you'd like to associate with them. You can also use it to signal specific
 * values to initiate flow within your scripting dashboard.
 *
 * <p>
 * UJET supports 5 custom data field types: string, date, boolean, number, and url.
 * </p>
 */

public class UjetCustomData {

    /**
     * Entries made by put hold "label", "type" and "value". Maps stored by putObject or
     * putJsonObject need a "type" key for the typed getters to read them.
     */
    @NonNull
    @SerializedName("data")
    private final HashMap<String, HashMap<String, Object>> data;

    /**
     * Create an empty CustomData object.
     */
    public UjetCustomData() {
        this.data = new HashMap<>();
    }

    public UjetCustomData(@NonNull UjetCustomData other) {
        this.data = new HashMap<>();
        // getData returns read-only views, so each inner map is copied to give this instance its
        // own mutable maps. The values themselves are shared.
        for (Map.Entry<String, Map<String, Object>> item :
                other.getData().entrySet()) {
            data.put(item.getKey(), new HashMap<>(item.getValue()));
        }
    }

    /**
     * Reads a single string. A null deserialization result leaves the object empty.
     */
    public UjetCustomData(@NonNull Parcel parcel) {
        String raw = parcel.readString();
        HashMap<String, HashMap<String, Object>> data = ServiceProvider.provideSerializer().deserialize(raw, getTypeToken());
        this.data = data != null ? data : new HashMap<String, HashMap<String, Object>>();
    }

    /**
     * Store a string value in the CustomData object.
     *
     * @param key   The key used to retrieve the string.
     * @param label The label used to display the field in UJET.
     * @param value The string to put into the CustomData object.
     */
    @Deprecated
    public void set(@NonNull String key, @NonNull String label, @NonNull String value) {
        put(key, label, value);
    }

    /**
     * Store a number value in the CustomData object.
     *
     * @param key   The key used to retrieve the number.
     * @param label The label used to display the field in UJET.
     * @param value The number to put into the CustomData object.
     */
    @Deprecated
    public void set(@NonNull String key, @NonNull String label, int value) {
        put(key, label, value);
    }

    /**
     * Store a number value in the CustomData object.
     *
     * @param key   The key used to retrieve the number.
     * @param label The label used to display the field in UJET.
     * @param value The number to put into the CustomData object.
     */
    @Deprecated
    public void set(@NonNull String key, @NonNull String label, float value) {
        put(key, label, value);
    }

    /**
     * Store a Date value in the CustomData object.
     *
     * @param key   The key used to retrieve the Date.
     * @param label The label used to display the field in UJET.
     * @param value The Date to put into the CustomData object.
     */
    @Deprecated
    public void set(@NonNull String key, @NonNull String label, @NonNull Date value) {
        put(key, label, value);
    }

    /**
     * Store a boolean value in the CustomData object.
     *
     * @param key   The key used to retrieve the boolean.
     * @param label The label used to display the field in UJET.
     * @param value The boolean to put into the CustomData object.
     */
    @Deprecated
    public void set(@NonNull String key, @NonNull String label, boolean value) {
        put(key, label, value);
    }

    /**
     * Set a URL string value in the CustomData object.
     *
     * @param key   The key for the URL string.
     * @param label The label used to display the field in UJET.
     * @param value The URL String.
     */
    @Deprecated
    public void setURL(@NonNull String key, @NonNull String label, @NonNull String value) {
        putURL(key, label, value);
    }

    /**
     * Store a string value in the CustomData object.
     *
     * @param key   The key used to retrieve the string.
     * @param label The label used to display the field in UJET.
     * @param value The string to put into the CustomData object.
     */
    public void put(@NonNull String key, @NonNull String label,
                    @NonNull String value) {

        put(key, label, "string", value);
    }

    /**
     * Store a number value in the CustomData object.
     *
     * @param key   The key used to retrieve the number.
     * @param label The label used to display the field in UJET.
     * @param value The number to put into the CustomData object.
     */
    public void put(@NonNull String key, @NonNull String label, int value) {
        // int and float are both tagged "number". The getters tell them apart by the boxed class
        // of the value.
        put(key, label, "number", value);
    }

    /**
     * Store a number value in the CustomData object.
     *
     * @param key   The key used to retrieve the number.
     * @param label The label used to display the field in UJET.
     * @param value The number to put into the CustomData object.
     */
    public void put(@NonNull String key, @NonNull String label, float value) {
        put(key, label, "number", value);
    }

    /**
     * Store a Date value in the CustomData object.
     *
     * @param key   The key used to retrieve the Date.
     * @param label The label used to display the field in UJET.
     * @param value The Date to put into the CustomData object.
     */
    public void put(@NonNull String key, @NonNull String label, @NonNull Date value) {
        // Dates are stored as epoch milliseconds in a Long.
        put(key, label, "date", value.getTime());
    }

    /**
     * Store a boolean value in the CustomData object.
     *
     * @param key   The key used to retrieve the boolean.
     * @param label The label used to display the field in UJET.
     * @param value The boolean to put into the CustomData object.
     */
    public void put(@NonNull String key, @NonNull String label, boolean value) {
        put(key, label, "boolean", value);
    }

    /**
     * Set a URL string value in the CustomData object.
     *
     * @param key   The key for the URL string.
     * @param label The label used to display the field in UJET.
     * @param url   The URL String.
     */
    public void putURL(@NonNull String key, @NonNull String label, @NonNull String url) {
        put(key, label, "url", url);
    }

    /**
     * Store the fields of a JSON object under the given key.
     *
     * @param key           The key for the object.
     * @param jsonObjectStr The JSON object.
     */
    public void putJsonObject(@NonNull String key, @NonNull JSONObject jsonObjectStr) {
        // The JSON goes through Uson into a plain map. A null result leaves any existing entry for
        // the key unchanged.
        HashMap<String, Object> data = Uson.getInstance().deserialize(jsonObjectStr.toString(), getHashMapTypeToken());
        if (data != null) {
            this.data.put(key, data);
        }
    }

    /**
     * Store a map under the given key as it is.
     *
     * @param key   The key for the map.
     * @param value The map to store.
     */
    public void putObject(@NonNull String key, @NonNull HashMap<String, Object> value) {
        // Stored by reference, so later changes to value show up here.
        this.data.put(key, value);
    }

    /**
     * Get the Date associated with the passed key.
     *
     * @param key The key associated with the date.
     * @return The Date for the key, or null if there is no valid date.
     */
    public Date getDate(@NonNull String key) {
        // Accepts a Long as stored by put, or a Date or a Double. A Double is truncated to whole
        // milliseconds.
        if (data.containsKey(key) && "date".equals(data.get(key).get("type"))) {
            if (data.get(key).get("value") instanceof Long) {
                return new Date((Long) data.get(key).get("value"));
            } else if (data.get(key).get("value") instanceof Date) {
                return (Date) data.get(key).get("value");
            } else if (data.get(key).get("value") instanceof Double) {
                long time= ((Double) data.get(key).get("value")).longValue();
                return new Date(time);
            }
        }
        return null;
    }

    /**
     * Get the URL as a string associated with the passed key.
     *
     * @param key The key associated with the URL.
     * @return The URL string for the key, or null if there is no such URL.
     */
    public String getURL(@NonNull String key) {
        if (data.containsKey(key) && "url".equals(data.get(key).get("type"))) {
            return (String) data.get(key).get("value");
        }
        return null;
    }

    /**
     * Get the boolean associated with the passed key.
     *
     * @param key The key associated with the boolean.
     * @return The boolean for the key, or false if there is no boolean.
     */
    public boolean getBoolean(@NonNull String key) {
        if (data.containsKey(key) && "boolean".equals(data.get(key).get("type"))) {
            // The cast unboxes, so a non-Boolean value under type "boolean" throws
            // ClassCastException.
            return (boolean) data.get(key).get("value");
        }
        return false;
    }

    /**
     * Get the floating point number associated with the passed key.
     *
     * @param key The key associated with the number.
     * @return The number for the key, or 0 if there is no number.
     */
    public float getFloat(@NonNull String key) {
        if (data.containsKey(key) && "number".equals(data.get(key).get("type"))) {
            // Only Double or Float values are read; an Integer stored by put(int) yields 0.
            if (data.get(key).get("value") instanceof Double) {
                return ((Double) data.get(key).get("value")).floatValue();
            } else if (data.get(key).get("value") instanceof Float) {
                return (Float) data.get(key).get("value");
            }
        }
        return 0;
    }

    /**
     * Get the integer number associated with the passed key.
     *
     * @param key The key associated with the number.
     * @return The number for the key, or 0 if there is no integer.
     */
    public int getInt(@NonNull String key) {
        if (data.containsKey(key) && "number".equals(data.get(key).get("type"))) {
            // A Double is truncated toward zero; a Float stored by put(float) yields 0.
            if (data.get(key).get("value") instanceof Double) {
                return ((Double) data.get(key).get("value")).intValue();
            } else if (data.get(key).get("value") instanceof Integer) {
                return (Integer) data.get(key).get("value");
            }
        }
        return 0;
    }

    /**
     * Get the string associated with the passed key.
     *
     * @param key The key associated with the string.
     * @return The string for the key, or null if there is no such string.
     */
    public String getString(@NonNull String key) {
        if (data.containsKey(key) && "string".equals(data.get(key).get("type"))) {
            return (String) data.get(key).get("value");
        }
        return null;
    }

    /**
     * Returns a collection containing all CustomData values. Each value is an
     * unmodifiable Map containing the following keys:<br>
     * <ul>
     * <li>"type" - the value type, one of "string", "number", "boolean",
     * "date" or "url"</li>
     * <li>"label" - the value label</li>
     * <li>"value" - the value itself in the corresponding data type</li>
     * </ul>
     *
     * @return A collection containing all CustomData values.
     */
    @NonNull
    public Map<String, Map<String, Object>> getData() {
        // The outer map is a snapshot of the keys. Inner maps are read-only views, so changes to a
        // map stored by reference stay visible.
        Map<String, Map<String, Object>> immutableData = new HashMap<>();
        for (Map.Entry<String, HashMap<String, Object>> entry : data.entrySet()) {
            immutableData.put(entry.getKey(), Collections.unmodifiableMap(entry.getValue()));
        }
        return Collections.unmodifiableMap(immutableData);
    }

    /**
     * Returns an unmodifiable Map representation of the CustomData object.
     *
     * @deprecated Use {@link #getData()}
     */
    @NonNull
    @Deprecated
    public Map<String, Object> getMap() {
        // Copies the outer snapshot again; the inner maps are still the same views.
        return Collections.unmodifiableMap(new HashMap<>(getData()));
    }

    /**
     * A duplicate key replaces the whole previous entry, label included.
     */
    private void put(@NonNull String key, @NonNull String label, @NonNull String type,
                     @NonNull Object value) {

        HashMap<String, Object> item = new HashMap<>();

        item.put("label", label);
        item.put("type", type);
        item.put("value", value);

        this.data.put(key, item);
    }

    /**
     * The anonymous subclass captures the full generic type for the deserializer.
     */
    private static TypeToken<HashMap<String, HashMap<String, Object>>> getTypeToken() {
        return new TypeToken<HashMap<String, HashMap<String, Object>>>() {
        };
    }

    private static TypeToken<HashMap<String, Object>> getHashMapTypeToken() {
        return new TypeToken<HashMap<String, Object>>() {
        };
    }
}

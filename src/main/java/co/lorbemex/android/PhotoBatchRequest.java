/*
 * Builds a serialized request body through static setters that write into a given instance, with
 * each field's key taken from its SerializedName annotation. Callers fill in the index, type and
 * items, then run prepare so that count agrees with the list.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

import java.util.List;

/**
 * Body that registers uploaded photos (or screenshots) with their communication.
 */
public final class PhotoBatchRequest {

    /**
     * Boxed, so it stays null until setMediaIndex runs; the int passed in is autoboxed.
     */
    @SerializedName("media_index")
    private Integer mediaIndex;

    @SerializedName("photo_type")
    private String photoType;

    @SerializedName("photos")
    private List<Item> items;

    @SerializedName("count")
    private int count;

    public static void setMediaIndex(PhotoBatchRequest target, int mediaIndex) {
        target.mediaIndex = mediaIndex;
    }

    public static void setPhotoType(PhotoBatchRequest target, String photoType) {
        target.photoType = photoType;
    }

    public static void setItems(PhotoBatchRequest target, List<Item> items) {
        target.items = items;
    }

    public static List<Item> getItems(PhotoBatchRequest target) {
        return target.items;
    }

    /**
     * Counts the listed photos, once they are all added.
     */
    public static void prepare(PhotoBatchRequest target) {
        // A null list gives 0 and three items give 3; items added later stay uncounted until
        // prepare runs again.
        target.count = target.items == null ? 0 : target.items.size();
    }

    public static final class Item {
        @SerializedName("path")
        private String path;

        @SerializedName("photo_type")
        private String photoType;

        public void setPath(String path) {
            this.path = path;
        }

        public void setPhotoType(String photoType) {
            this.photoType = photoType;
        }
    }
}

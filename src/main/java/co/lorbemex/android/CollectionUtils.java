/*
 * Collection helpers: one copies the items a filter accepts into a new list and leaves the input
 * unchanged, the other converts each map entry into one array slot.
 */
package co.lorbemex.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CollectionUtils {

    public static <T> List<T> filterList(List<T> list, Filter<T> filter) {
        List<T> passedList = new ArrayList<>();
        for (T item : list) {
            if (filter.matches(item)) {
                passedList.add(item);
            }
        }
        return passedList;
    }

    public static Object[] mapEntriesToArray(Map map, Converter converter) {
        int i = 0;
        // The array's runtime type is MediaUploadPart[], so a converter that returns any other
        // type throws ArrayStoreException.
        Object[] array = new MediaUploadPart[map.size()];
        for (Object entry : map.entrySet()) {
            array[i++] = converter.convert((Map.Entry) entry);
        }
        return array;
    }
}

package co.lorbemex.android.commons.libs.uson;

import java.lang.reflect.Type;

/**
 * Turns objects into JSON text and back.
 */
public interface Serializer {
    String serialize(Object src);

    String serialize(Object src, Type type);

    <T> T deserialize(String json, Class<T> type);

    <T> T deserialize(String json, TypeToken<T> type);
}

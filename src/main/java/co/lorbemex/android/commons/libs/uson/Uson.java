/*
 * Wraps one Gson instance that names JSON fields by SerializedName and skips fields typed as
 * Serializer. getInstance lazily creates a single shared Uson under the class lock. Deserializing
 * gives null for null or empty text and for a JsonParseException, while serializing goes straight
 * to Gson. toJson and fromJson delegate to the Serializer methods.
 */
package co.lorbemex.android.commons.libs.uson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * The SDK's JSON serializer: Gson, naming fields by {@link SerializedName}. Text that does not
 * parse, and a null or empty text, give null.
 */
public class Uson implements Serializer {
    private static Uson instance;

    private final Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(new NameStrategy())
            // an entity's own serializer field (FileBackedEntity.uson) is not part of its JSON
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Skips every field whose declared type is Serializer or a subtype, such as a
                    // Uson field.
                    return Serializer.class.isAssignableFrom(f.getDeclaredClass());
                }

                @Override
                public boolean shouldSkipClass(Class<?> c) {
                    // No whole class is excluded.
                    return false;
                }
            })
            .create();

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized Uson getInstance() {
        if (instance == null) {
            instance = new Uson();
        }
        return instance;
    }

    @Override
    public String serialize(Object src) {
        return gson.toJson(src);
    }

    @Override
    public String serialize(Object src, Type type) {
        return gson.toJson(src, type);
    }

    @Override
    public <T> T deserialize(String json, Class<T> type) {
        // Null and empty text return null without reaching Gson.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    @Override
    public <T> T deserialize(String json, TypeToken<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // The token's captured Type keeps generic arguments that a Class cannot, such as
            // HashMap<String, Object>.
            return gson.fromJson(json, type.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String toJson(Object src) {
        return serialize(src);
    }

    public String toJson(Object src, Type type) {
        return serialize(src, type);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return deserialize(json, type);
    }

    private static final class NameStrategy implements FieldNamingStrategy {
        @Override
        public String translateName(Field f) {
            SerializedName name = f.getAnnotation(SerializedName.class);
            // Unannotated fields keep their Java name, so an unannotated field avatarUrl would be
            // written as "avatarUrl".
            return name != null ? name.value() : f.getName();
        }
    }
}

package location;

import java.lang.reflect.Constructor;

/**
 * Calls a Play services constructor that its package keeps private, with the fields a creator has
 * read from a parcel.
 */
final class SafeParcelConstruction {
    private SafeParcelConstruction() {
    }

    static <T> T construct(Class<T> type, Class<?>[] parameterTypes, Object... arguments) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(arguments);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + type.getName(), e);
        }
    }
}

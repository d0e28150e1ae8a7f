package co.lorbemex.android;

import androidx.annotation.NonNull;

/**
 * Holds the {@code ApiProvider} together with a shared static instance.
 */
public final class StoreProvider implements MarkerView {
    @NonNull
    public final ApiProvider store;

    /**
     * Not assigned in this class; it stays null until a caller sets it.
     */
    public static StoreProvider instance;

    public StoreProvider(@NonNull ApiProvider store) {
        this.store = store;
    }

}

/*
 * Pairs a primary and a secondary InAppIvrCallView. A static weak reference can point to one
 * shared instance without keeping it alive.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public final class SessionPair2 {
    public static WeakReference<SessionPair2> instanceRef;
    @NonNull
    public InAppIvrCallView secondary;
    @NonNull
    public InAppIvrCallView primary;

    public SessionPair2(
            @NonNull InAppIvrCallView secondary,
            @NonNull InAppIvrCallView primary
    ) {
        this.secondary = secondary;
        this.primary = primary;
    }

}

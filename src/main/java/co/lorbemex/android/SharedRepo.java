/*
 * Opens a private SharedPreferences file under a fixed name when constructed, without keeping a
 * reference to it; a static weak reference can hold one instance.
 */
package co.lorbemex.android;

import android.content.Context;

import java.lang.ref.WeakReference;

public final class SharedRepo {

    private static final String NAME = "co.lorbemex.android.data.shared.repo";

    public static WeakReference<SharedRepo> instance;

    public SharedRepo(Context appCtx) {
        appCtx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

}

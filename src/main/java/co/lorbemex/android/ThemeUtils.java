/*
 * Reads single attributes from a context's theme: the disabled alpha, or any color attribute. Each
 * goes through a one-entry TypedArray recycled in a finally block, so it is released even if
 * reading throws. Both return 0 when the attribute is missing.
 */
package co.lorbemex.android;

import android.content.Context;
import android.content.res.TypedArray;

public final class ThemeUtils {

    public static float getDisabledAlpha(Context context) {
        TypedArray array = context.obtainStyledAttributes(
            new int[] { android.R.attr.disabledAlpha });
        try {
            return array.getFloat(0, 0);
        } finally {
            array.recycle();
        }
    }

    /**
     * attr is an attribute resource id; the 0 fallback is the int for fully transparent black.
     */
    public static int getThemeColor(int attr, Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[] {attr});
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }
}

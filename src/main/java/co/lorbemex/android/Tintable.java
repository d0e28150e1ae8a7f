/*
 * Contract for a component that accepts a tint color list and blend mode.
 */
package co.lorbemex.android;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

import androidx.annotation.NonNull;

public interface Tintable {
    void setTintList(ColorStateList list);
    void setTintMode(@NonNull PorterDuff.Mode mode);
}

/*
 * Abstracts a target that accepts a background drawable and padding and reports its enabled state.
 */
package co;

import android.graphics.drawable.Drawable;

public interface DrawableHost {

    void setBackground(Drawable background);

    boolean isEnabled();

    void setPadding(int left, int top, int right, int bottom);
}

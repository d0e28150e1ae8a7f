/*
 * Drawable with an enabled flag that starts true; setEnabled redraws only when the value actually
 * changes, and repeated calls with the same value do nothing.
 */
package co.lorbemex.android;

public abstract class ToggleDrawable extends PaintedDrawable implements FlagHolder {
    public boolean enabled = true;

    @Override
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            invalidateSelf();
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }
}

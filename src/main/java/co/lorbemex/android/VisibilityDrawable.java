package co.lorbemex.android;

import android.content.Context;
import android.graphics.Canvas;

/*
    This class represents a drawable that has 2 states: "visible" and "invisible". When it is visible
    it will behave as a regular drawable, when it is invisible it will draw nothing.
 */
public final class VisibilityDrawable extends ScaledShapeDrawable implements Toggleable {

    public boolean visible = true;

    public VisibilityDrawable(final Context context) {
        super(context);
    }

    @Override
    public final void setChecked(boolean s) {
        // Invalidates only on a real change, so repeated calls with the same state do not redraw.
        if (this.visible != s) {
            this.visible = s;
            invalidateSelf();
        }
    }

    @Override
    public final boolean isChecked() {
        return this.visible;
    }

    @Override
    public final void draw(final Canvas canvas) {
        // While invisible nothing is drawn, even though the drawable stays set.
        if (this.visible)
            super.draw(canvas);
    }
}

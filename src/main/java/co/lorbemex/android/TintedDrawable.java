/*
 * Base drawable that keeps an alpha, an explicit color filter and a tint, and turns the tint list
 * and mode into a PorterDuff filter for the current state. draw translates to the bounds, lazily
 * builds one anti-aliased paint on the PaintedDrawable subclass, applies the alpha and the chosen
 * filter, then hands off to drawContent. State changes, setTintList and setTintMode all recompute
 * the tint filter through updateTintColorFilter and redraw when it reports a change.
 */
package co.lorbemex.android;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Drawable that supports tint.
 * The default tint mode is PorterDuff.Mode.SRC_IN.
 */
public abstract class TintedDrawable extends Drawable implements Tintable {

    public TintedDrawableState constantState = new TintedDrawableState();
    /**
     * Fully opaque by default, and reapplied to the paint on every draw.
     */
    public int alpha = 255;
    /**
     * When set, takes precedence over the tint filter in draw.
     */
    public ColorFilter colorFilter;
    @Nullable
    public ColorStateList tintList;

    @NonNull
    public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    public PorterDuffColorFilter tintColorFilter;

    /**
     * Returns a constant state whose new drawable is this same instance.
     */
    @Override
    @NonNull
    public final ConstantState getConstantState() {
        return constantState;
    }

    @Override
    public final boolean isStateful() {
        // State affects only the tint color, so state callbacks are needed only for a stateful
        // tint list.
        return tintList != null && tintList.isStateful();
    }

    @Override
    public final boolean onStateChange(int[] state) {
        // Returns true whenever a tint list is set, even if the color for the new state is
        // unchanged, and the framework then redraws.
        return updateTintColorFilter();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // Zero-size bounds draw nothing, and the return comes before save, so nothing needs
        // restoring.
        if (bounds.width() == 0 || bounds.height() == 0) {
            return;
        }

        int count = canvas.save();
        // Lets drawContent work in local coordinates from 0,0 to width,height.
        canvas.translate(bounds.left, bounds.top);

        int width = bounds.width();
        int height = bounds.height();

        // Drawing is done by the PaintedDrawable subclass with its lazily created paint
        PaintedDrawable drawable = (PaintedDrawable) this;
        // Precondition: every concrete subclass is a PaintedDrawable, otherwise the cast above
        // throws ClassCastException. The paint is built once, and then applyPaint lets the
        // subclass configure it.
        if (drawable.paint == null) {
            drawable.paint = new Paint();
            drawable.paint.setAntiAlias(true);
            drawable.paint.setColor(Color.BLACK);
            drawable.applyPaint(drawable.paint);
        }
        drawable.paint.setAlpha(drawable.alpha);
        Paint paint = drawable.paint;
        // An explicit color filter wins; otherwise the tint filter is used, and it may be null.
        paint.setColorFilter(drawable.colorFilter != null ? drawable.colorFilter : drawable.tintColorFilter);

        drawable.drawContent(canvas, width, height, drawable.paint);

        // Undoes the translate together with anything drawContent left saved.
        canvas.restoreToCount(count);
    }

    @Override
    public final void setAlpha(int alpha) {
        // Redraws only when the value actually changes.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }
    }

    @Override
    public final int getAlpha() {
        return alpha;
    }

    @Override
    public final void setColorFilter(@Nullable ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Nullable
    @Override
    public final ColorFilter getColorFilter() {
        return colorFilter;
    }

    @Override
    public final void setTint(int tintColor) {
        // Wraps one color in a list that returns it for every state.
        setTintList(ColorStateList.valueOf(tintColor));
    }

    @Override
    public final void setTintList(@Nullable ColorStateList tint) {
        this.tintList = tint;

        boolean invalidateSelf = updateTintColorFilter();
        //noinspection SimplifiableIfStatement
        if (invalidateSelf) {
            invalidateSelf();
        }
    }

    @Override
    public final void setTintMode(@NonNull PorterDuff.Mode tintMode) {
        this.tintMode = tintMode;

        boolean invalidateSelf = updateTintColorFilter();
        //noinspection SimplifiableIfStatement
        if (invalidateSelf) {
            invalidateSelf();
        }
    }

    public final boolean updateTintColorFilter() {
        if (tintList != null && tintMode != null) {
            // Falls back to 0, fully transparent, when the list has no color for the current
            // state.
            int color = tintList.getColorForState(getState(), 0);
            tintColorFilter = new PorterDuffColorFilter(color, tintMode);
            return true;
        } else {
            // No tint: report whether an existing filter was cleared
            boolean hasTintColorFilter = tintColorFilter != null;
            tintColorFilter = null;
            return hasTintColorFilter;
        }
    }

    @Override
    public final int getOpacity() {
        // We can't know the opacity because our draw method
        // works with any paint we give it.
        return PixelFormat.TRANSLUCENT;
    }

    public final class TintedDrawableState extends ConstantState {

        @Override
        public final int getChangingConfigurations() {
            return 0;
        }

        @NonNull
        @Override
        public final Drawable newDrawable() {
            // Every drawable made from this state is this one object, so changing the alpha or
            // tint on one changes it on all of them.
            return TintedDrawable.this;
        }
    }
}

package co.lorbemex.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Drawable with the shape scaled using non-uniform factor depending on
 * the view size.
 */
public class ScaledShapeDrawable extends ToggleDrawable {
    /**
     * Shape units: x spans 360 and y spans 2 (collapsed) or 8 (expanded), with the origin at the
     * centre.
     */
    public static final RectF SMALL_BOUNDS = new RectF(-180, -1, 180, 1);
    public static final RectF LARGE_BOUNDS = new RectF(-180, -4, 180, 4);

    public int collapsedHeight;
    public int expandedHeight;

    /**
     * Constructor.
     * @param ctx The context.
     */
    public ScaledShapeDrawable(Context ctx) {
        float density = ctx.getResources().getDisplayMetrics().density;
        // With density 2, collapsed is 8px and expanded is 32px.
        collapsedHeight = Math.round(4 * density);
        expandedHeight = Math.round(16 * density);
    }

    /**
     * Callback to draw the content.
     *
     * @param canvas The canvas to draw on.
     * @param w The width.
     * @param h The height.
     * @param paint The paint.
     */
    @Override
    public final void drawContent(Canvas canvas, int w, int h, Paint paint) {
        // The expanded bounds are 4 times taller while drawShape still fills y -1..1. At 32px this
        // gives 4px per unit, so the bar stays 8px thick and centred, as when collapsed.
        final RectF bounds = enabled ? LARGE_BOUNDS : SMALL_BOUNDS;
        canvas.scale(w / bounds.width(), h / bounds.height());
        // Translation is in scaled units, so x -180 lands on 0 and the rect spans the full width.
        canvas.translate(bounds.width() / 2f, bounds.height() / 2);
        drawShape(canvas, paint);
    }

    /**
     * Subclass could provide its own method to draw the shape.
     * @param canvas The canvas.
     * @param paint The paint.
     */
    public void drawShape(Canvas canvas, Paint paint) {
        canvas.drawRect(SMALL_BOUNDS, paint);
    }

    /**
     * Gets the intrinsic height.
     * @return The intrinsic height.
     */
    @Override
    public final int getIntrinsicHeight() {
        return enabled ? expandedHeight : collapsedHeight;
    }

    /**
     * Callback to apply the paint.
     *
     * @param paint The paint.
     */
    @Override
    public final void applyPaint(Paint paint) {
        paint.setStyle(Paint.Style.FILL);
    }
}

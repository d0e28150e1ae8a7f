/*
 * Base for tinted drawables, declaring the content-drawing and paint-setup hooks that subclasses
 * implement, plus a shared paint field.
 */
package co.lorbemex.android;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class PaintedDrawable extends TintedDrawable {
    public abstract void drawContent(Canvas canvas, int left, int top, Paint paint);
    public abstract void applyPaint(Paint paint);

    public Paint paint;
}

/*
 * Draws a horizontal bar whose width follows the drawable's level.
 */
package co.lorbemex.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public final class LevelProgressDrawable extends ScaledShapeDrawable {
    public LevelProgressDrawable(Context context) {
        super(context);
    }

    @Override
    public final void drawShape(Canvas canvas, Paint paint) {
        int level = getLevel();
        // Level 0 draws nothing at all.
        if (level == 0) return;

        int save = canvas.save();
        RectF rect = ScaledShapeDrawable.SMALL_BOUNDS;
        // Drawable levels run from 0 to 10000, so level 5000 scales x by 0.5 around the left edge
        // of SMALL_BOUNDS and draws the left half.
        canvas.scale(level / 10000f, 1f, rect.left, 0f);
        canvas.drawRect(rect, paint);
        canvas.restoreToCount(save);
    }

    @Override
    public final boolean onLevelChange(int level) {
        // Returning true reports that the level changed how the drawable looks, and invalidateSelf
        // queues the redraw.
        invalidateSelf();
        return true;
    }
}

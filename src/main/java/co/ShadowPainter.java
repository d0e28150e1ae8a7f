/*
 * Draws soft shadows for a shape: an oval wedge through a radial gradient and a straight edge
 * through a vertical linear gradient, each on a canvas transformed by the caller's matrix.
 * setShadowColor derives three alpha steps of one base color, which both draw methods and the
 * corner paint share. Both draw methods fill static color and position arrays shared by every
 * instance, and both change the RectF they receive in place.
 */
package co;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import androidx.core.graphics.ColorUtils;

/**
 * Paints arc and edge shadows with gradients derived from a base color.
 */
public class ShadowPainter {

    /**
     * Scratch buffers refilled by each draw call; being static, every instance writes into the
     * same arrays.
     */
    public static final int[] linearColors = new int[3];
    public static final float[] linearPositions = new float[]{0f, .5f, 1f};
    public static final int[] radialColors = new int[4];
    /**
     * Entries 1 and 2 are overwritten by drawArcShadow to fit each shadow offset, while entries 0
     * and 3 stay at the gradient ends.
     */
    public static final float[] radialPositions = {0.f, 0.f, .5f, 1f};

    public final Path path = new Path();
    public final Paint fillPaint = new Paint();
    @NonNull
    public final Paint linearPaint;
    @NonNull
    public final Paint radialPaint;
    @NonNull
    public final Paint cornerPaint = new Paint();

    public int startColor;
    public int midColor;
    public int endColor;

    public ShadowPainter() {
        this(Color.BLACK);
    }

    /**
     * setShadowColor can run before the paints below exist because it only touches cornerPaint,
     * which its field initializer creates before this body runs.
     */
    public ShadowPainter(int baseColor) {
        setShadowColor(baseColor);

        // Initializing paints
        fillPaint.setColor(Color.TRANSPARENT);

        radialPaint = new Paint(Paint.DITHER_FLAG);
        radialPaint.setStyle(Paint.Style.FILL);

        // Copies the dither flag and the fill style from the radial paint.
        linearPaint = new Paint(radialPaint);
    }

    public void drawArcShadow(@NonNull Canvas canvas, Matrix canvasMatrix, @NonNull RectF arcBounds,
                              int shadowOffset, float startAngle, float sweepAngle) {

        // A negative sweep draws the gradient reversed inside the given bounds, without growing
        // them or clipping the shape out.
        final boolean isShadowInverted = sweepAngle < 0;
        if (isShadowInverted) {
            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = endColor;
            radialColors[2] = midColor;
            radialColors[3] = startColor;
        } else {
            // shadow out, shape in
            path.rewind();
            // Wedge from the center along the arc, later clipped away so the shadow shows only
            // outside the shape.
            path.moveTo(arcBounds.centerX(), arcBounds.centerY());
            path.arcTo(arcBounds, startAngle, sweepAngle);
            path.close();

            // Grows the caller's bounds outward by shadowOffset on every side.
            arcBounds.inset(-shadowOffset, -shadowOffset);
            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = startColor;
            radialColors[2] = midColor;
            radialColors[3] = endColor;
        }

        float radius = arcBounds.width() / 2f;
        if (radius <= 0f) {
            return;
        }

        // Worked example: a grown width of 100 gives a radius of 50, so with shadowOffset 10 the
        // start color sits at 0.8, the mid color at 0.9 and the end color at the rim.
        final float startRatio = 1f - ((float) shadowOffset / radius);
        radialPositions[1] = startRatio;
        radialPositions[2] = startRatio + ((1f - startRatio) / 2f);

        RadialGradient gradient = new RadialGradient(arcBounds.centerX(), arcBounds.centerY(), radius,
                radialColors, radialPositions, Shader.TileMode.CLAMP);
        radialPaint.setShader(gradient);

        canvas.save();
        canvas.concat(canvasMatrix);
        // Scales vertically by height over width so the circular gradient follows oval bounds;
        // bounds of 100 by 50 give a factor of 0.5.
        canvas.scale(1f, arcBounds.height() / arcBounds.width());
        if (!isShadowInverted) {
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, fillPaint);
        }
        canvas.drawArc(arcBounds, startAngle, sweepAngle, true, radialPaint);
        canvas.restore();
    }

    public void drawEdgeShadow(@NonNull Canvas canvas, Matrix canvasMatrix, @NonNull RectF edgeBounds,
                               int offset) {

        // The top moves up by offset while the bottom stays put: top 10, bottom 20 and offset 5
        // become top 5, bottom 20.
        edgeBounds.bottom += offset;
        edgeBounds.offset(0f, -offset);

        linearColors[0] = endColor;
        linearColors[1] = midColor;
        linearColors[2] = startColor;

        // Vertical gradient from fully transparent at the top, through midColor halfway down, to
        // startColor at the bottom.
        Shader shader = new LinearGradient(edgeBounds.left, edgeBounds.top, edgeBounds.left, edgeBounds.bottom,
                linearColors, linearPositions, Shader.TileMode.CLAMP);
        linearPaint.setShader(shader);

        canvas.save();
        canvas.concat(canvasMatrix);
        canvas.drawRect(edgeBounds, linearPaint);
        canvas.restore();
    }

    @NonNull
    public Paint getCornerPaint() {
        return cornerPaint;
    }

    public void setShadowColor(int shadowColor) {
        // Alpha steps out of 255 are 68 for start, 20 for mid and 0 for end, so the shadow fades
        // outward.
        startColor = ColorUtils.setAlphaComponent(shadowColor, 68);
        midColor = ColorUtils.setAlphaComponent(shadowColor, 20);
        endColor = ColorUtils.setAlphaComponent(shadowColor, 0);
        cornerPaint.setColor(startColor);
    }
}

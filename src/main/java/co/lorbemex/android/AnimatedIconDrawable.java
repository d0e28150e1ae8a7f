/*
 * Paints a toggle icon tinted with the theme's activated control color and animates it through a
 * public array of Animator objects. start launches every animator unless one has already started.
 * While any animator reports started, draw invalidates the drawable again, so frames keep coming
 * until the animators finish. stop ends them all, and isRunning reports whether any is running.
 */
package co.lorbemex.android;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;

/**
 * An animatable {@link ToggleDrawable} tinted with the theme's activated color.
 */
abstract public class AnimatedIconDrawable extends ToggleDrawable implements Animatable {


    /**
     * Must be assigned before draw, start, stop or isRunning runs, because each of them loops over
     * it and a null array throws NullPointerException.
     */
    public Animator[] animators;

    @SuppressLint("NewApi")
    public AnimatedIconDrawable(Context context) {
        int themeColor = ThemeUtils.getThemeColor(R.attr.colorControlActivated, context);
        setTint(themeColor);
    }

    public final boolean hasStartedAnimator() {
        for (Animator animator : animators) {
            if (animator.isStarted()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        if (hasStartedAnimator()) {
            invalidateSelf();
        }
    }

    @Override
    public final boolean isRunning() {
        for (Animator animator : animators) {
            if (animator.isRunning()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void start() {
        if (hasStartedAnimator()) {
            return;
        }

        for (Animator animator : animators) {
            animator.start();
        }
        invalidateSelf();
    }

    @Override
    public final void stop() {
        for (Animator animator : animators) {
            animator.end();
        }
    }

}

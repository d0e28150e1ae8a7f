/*
 * Builds looping animators for indeterminate progress indicators: a trim-path set, two sets that
 * move and stretch a horizontal bar, and a plain rotation. Every animator repeats forever, and the
 * animators inside one set share a duration, so they restart together. The static paths supply the
 * values the path animators follow, and the nested interpolators, built by curve(), supply each
 * animator's timing.
 */
package co.lorbemex.android;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

public final class LoadingAnimations {
    /**
     * Built once in the static block and shared by every animator; straightPath and longWavePath
     * go to translateX animators, and shortWavePath and stepPath go to scaleX animators.
     */
    public static final Path
            straightPath = new Path(),
            shortWavePath,
            longWavePath,
            stepPath;

    static {
        // Starts at x -522.6 and, through two relative cubics that keep y at 0, ends at -522.6 +
        // 301.2173 + 420.9827 = 199.6.
        straightPath.moveTo(-522.6f, 0);
        straightPath.rCubicTo(48.89972f, 0f, 166.02657f, 0f, 301.2173f, 0f);
        straightPath.rCubicTo(197.58128f, 0f, 420.9827f, 0f, 420.9827f, 0f);

        shortWavePath = new Path();
        // y rises from 0.1 to about 0.83 at x 1 and falls back to 0.1 at x 2, so the values grow
        // and then shrink once per cycle.
        shortWavePath.moveTo(0.0f, 0.1f);
        shortWavePath.lineTo(1.0f, 0.8268492f);
        shortWavePath.lineTo(2.0f, 0.1f);

        longWavePath = new Path();
        // Starts at x -197.6 and ends near -197.6 + 135.54689 + 168.24332 + 316.40982 ≈ 422.6,
        // with y kept at 0.
        longWavePath.moveTo(-197.6f, 0.0f);
        longWavePath.rCubicTo(14.28182f, 0f, 85.07782f, 0f, 135.54689f, 0f);
        longWavePath.rCubicTo(54.26191f, 0f, 90.42461f, 0f, 168.24332f, 0f);
        longWavePath.rCubicTo(144.72154f, 0f, 316.40982f, 0f, 316.40982f, 0f);

        stepPath = new Path();
        // y climbs over two line segments to its peak of about 0.91 at x 2, then drops back to 0.1
        // at x 3.
        stepPath.moveTo(0.0f, 0.1f);
        stepPath.lineTo(1.0f, 0.5713795f);
        stepPath.lineTo(2.0f, 0.90995026f);
        stepPath.lineTo(3.0f, 0.1f);
    }

    /**
     * Start and end both run from 0 to 0.75 over 1333 ms but on different curves, so the gap
     * between them grows and shrinks, while the offset moves by 0.25 each cycle.
     */
    public static Animator trimPathAnimator(Object target) {
        ObjectAnimator startTimeAnimator = ObjectAnimator.ofFloat(target, "trimPathStart", 0f, 0.75f);
        startTimeAnimator.setDuration(1333);
        startTimeAnimator.setInterpolator(TrimPathStartInterpolator.INTERPOLATOR);
        startTimeAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        ObjectAnimator endTimeAnimator = ObjectAnimator.ofFloat(target, "trimPathEnd", 0f, 0.75f);
        endTimeAnimator.setDuration(1333);
        endTimeAnimator.setInterpolator(TrimPathEndInterpolator.INTERPOLATOR);
        endTimeAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        // A linear curve keeps the offset moving at constant speed.
        ObjectAnimator rotationtimeAnimator = ObjectAnimator.ofFloat(target, "trimPathOffset", 0f, 0.25f);
        rotationtimeAnimator.setDuration(1333);
        rotationtimeAnimator.setInterpolator(Animations.linearInterpolator);
        rotationtimeAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(startTimeAnimator, endTimeAnimator, rotationtimeAnimator);
        return set;
    }

    public static Animator translateScaleAnimator(Object target) {
        // Both animators take 2000 ms, so in each cycle the bar moves along straightPath while its
        // scale follows shortWavePath.
        ObjectAnimator translateAnimator = AnimatorFactory.createPathAnimator(target, "translateX", null, straightPath);
        translateAnimator.setDuration(2000);
        translateAnimator.setInterpolator(TranslateInterpolator.INTERPOLATOR);
        translateAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        ObjectAnimator scaleAnimator = AnimatorFactory.createPathAnimator(target, null, "scaleX", shortWavePath);
        scaleAnimator.setDuration(2000);
        scaleAnimator.setInterpolator(ScaleInterpolator.INTERPOLATOR);
        scaleAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateAnimator, scaleAnimator);
        return set;
    }

    /**
     * Same structure as translateScaleAnimator, but with longWavePath, stepPath and their own
     * timing curves.
     */
    public static Animator reverseTranslateScaleAnimator(Object target) {
        ObjectAnimator translateAnimator = AnimatorFactory.createPathAnimator(target, "translateX", null, longWavePath);
        translateAnimator.setDuration(2000);
        translateAnimator.setInterpolator(ReverseTranslateInterpolator.INTERPOLATOR);
        translateAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        ObjectAnimator scaleAnimator = AnimatorFactory.createPathAnimator(target, null, "scaleX", stepPath);
        scaleAnimator.setDuration(2000);
        scaleAnimator.setInterpolator(ReverseScaleInterpolator.INTERPOLATOR);
        scaleAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateAnimator, scaleAnimator);
        return set;
    }

    public static Animator rotationAnimator(Object target) {
        // Two full turns in 6665 ms, which equals five 1333 ms trim cycles, at linear speed.
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(target, "rotation", 0f, 720f);
        rotateAnimator.setDuration(6665);
        rotateAnimator.setInterpolator(Animations.linearInterpolator);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        return rotateAnimator;
    }

    /**
     * Timing curves of the animators above, each a path from (0,0) to (1,1): Material's
     * indeterminate progress curves (trim path start/end; horizontal bars' translation and scale).
     */
    static final class TrimPathStartInterpolator {
        /**
         * The first segment keeps y at 0 up to x 0.5, so the trim start holds still for the first
         * half of each cycle and then climbs to 1.
         */
        static final Interpolator INTERPOLATOR = curve(new float[][]{
                {0.5f, 0f, 0.5f, 0f, 0.5f, 0f}, {0.7f, 0f, 0.6f, 1f, 1f, 1f}});
    }

    static final class TrimPathEndInterpolator {
        /**
         * Reaches 1 by x 0.5 and then stays flat, so the end finishes its travel in the first half
         * while the start catches up in the second.
         */
        static final Interpolator INTERPOLATOR = curve(new float[][]{
                {0.2f, 0f, 0.1f, 1f, 0.5f, 1f}, {0.5f, 1f, 1f, 1f, 1f, 1f}});
    }

    static final class TranslateInterpolator {
        /**
         * Flat until x 0.2, so the bar waits at the path start for the first 400 ms of each 2000
         * ms cycle.
         */
        static final Interpolator INTERPOLATOR = curve(new float[][]{
                {0.2f, 0f, 0.2f, 0f, 0.2f, 0f},
                {0.39583f, 0f, 0.47485f, 0.2068f, 0.59167f, 0.41708f},
                {0.71516f, 0.63938f, 0.81625f, 0.97456f, 1f, 1f}});
    }

    static final class ScaleInterpolator {
        /**
         * Flat until x 0.3665, about 733 ms of 2000, then rises to 0.5 and levels off before
         * climbing to 1.
         */
        static final Interpolator INTERPOLATOR = curve(new float[][]{
                {0.3665f, 0f, 0.3665f, 0f, 0.3665f, 0f},
                {0.47253f, 0.06241f, 0.61542f, 0.5f, 0.68325f, 0.5f},
                {0.75475f, 0.5f, 0.75726f, 0.81451f, 1f, 1f}});
    }

    static final class ReverseTranslateInterpolator {
        /**
         * Unlike TranslateInterpolator it has no flat start, so the bar moves from the first
         * frame.
         */
        static final Interpolator INTERPOLATOR = curve(new float[][]{
                {0.0375f, 0f, 0.12876f, 0.08954f, 0.25f, 0.21855f},
                {0.32241f, 0.29561f, 0.43667f, 0.41759f, 0.48333f, 0.48983f},
                {0.69f, 0.80972f, 0.79333f, 0.95002f, 1f, 1f}});
    }

    static final class ReverseScaleInterpolator {
        /**
         * The segment ends at x 0.33333 and 0.66667 split the cycle into thirds.
         */
        static final Interpolator INTERPOLATOR = curve(new float[][]{
                {0.06834f, 0.01993f, 0.1922f, 0.15855f, 0.33333f, 0.34926f},
                {0.3841f, 0.41478f, 0.54946f, 0.68136f, 0.66667f, 0.6828f},
                {0.75259f, 0.6818f, 0.73725f, 0.8789f, 1f, 1f}});
    }

    /** A path interpolator through cubic segments given as {x1, y1, x2, y2, x, y} from (0,0). */
    private static Interpolator curve(float[][] segments) {
        // cubicTo takes absolute coordinates, so each row's endpoint is where the next segment
        // starts; the path must end at (1,1) for PathInterpolatorCompat to accept it.
        Path path = new Path();
        path.moveTo(0f, 0f);
        for (float[] c : segments) {
            path.cubicTo(c[0], c[1], c[2], c[3], c[4], c[5]);
        }
        return PathInterpolatorCompat.create(path);
    }
}

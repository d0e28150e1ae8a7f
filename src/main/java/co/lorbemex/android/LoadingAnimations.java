package co.lorbemex.android;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Path;

/**
 * Shared paths and factories for the loading animations. Every animator here repeats indefinitely,
 * so whoever starts one must also cancel it.
 */
public final class LoadingAnimations {
    public static final Path
            straightPath = new Path(),
            shortWavePath,
            longWavePath,
            stepPath;

    static {
        // The path starts at x = -522.6 and the two relative segments add 301.2173 + 420.9827 =
        // 722.2, so it ends at x = 199.6. All control points stay on y = 0, so the path is a
        // straight horizontal run.
        straightPath.moveTo(-522.6f, 0);
        straightPath.rCubicTo(48.89972f, 0f, 166.02657f, 0f, 301.2173f, 0f);
        straightPath.rCubicTo(197.58128f, 0f, 420.9827f, 0f, 420.9827f, 0f);

        shortWavePath = new Path();
        // This path is passed with scaleX as its y property. It rises from 0.1 to about 0.83 and
        // returns to 0.1, so each repeat starts where the last one ended.
        shortWavePath.moveTo(0.0f, 0.1f);
        shortWavePath.lineTo(1.0f, 0.8268492f);
        shortWavePath.lineTo(2.0f, 0.1f);

        longWavePath = new Path();
        // The path starts at x = -197.6 and its segments add 135.54689 + 168.24332 + 316.40982 =
        // 620.2, so it ends at x = 422.6.
        longWavePath.moveTo(-197.6f, 0.0f);
        longWavePath.rCubicTo(14.28182f, 0f, 85.07782f, 0f, 135.54689f, 0f);
        longWavePath.rCubicTo(54.26191f, 0f, 90.42461f, 0f, 168.24332f, 0f);
        longWavePath.rCubicTo(144.72154f, 0f, 316.40982f, 0f, 316.40982f, 0f);

        stepPath = new Path();
        // The y value steps 0.1, 0.571, 0.910 and back to 0.1, so the loop closes without a jump.
        stepPath.moveTo(0.0f, 0.1f);
        stepPath.lineTo(1.0f, 0.5713795f);
        stepPath.lineTo(2.0f, 0.90995026f);
        stepPath.lineTo(3.0f, 0.1f);
    }

    /**
     * All three animators share the 1333 ms duration, which keeps them in phase across repeats.
     * The target needs setters for trimPathStart, trimPathEnd and trimPathOffset. Start and end
     * cover the same range and differ only in their interpolators.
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

        ObjectAnimator rotationtimeAnimator = ObjectAnimator.ofFloat(target, "trimPathOffset", 0f, 0.25f);
        rotationtimeAnimator.setDuration(1333);
        rotationtimeAnimator.setInterpolator(Animations.LINEAR_INTERPOLATOR);
        rotationtimeAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(startTimeAnimator, endTimeAnimator, rotationtimeAnimator);
        return set;
    }

    /**
     * Both animators last 2000 ms so translation and scale stay in step. The target needs
     * translateX and scaleX setters.
     */
    public static Animator translateScaleAnimator(Object target) {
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
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(target, "rotation", 0f, 720f);
        // 6665 ms is 5 × 1333, so one 720-degree turn lines up with five trim-path cycles.
        rotateAnimator.setDuration(6665);
        rotateAnimator.setInterpolator(Animations.LINEAR_INTERPOLATOR);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        return rotateAnimator;
    }
}

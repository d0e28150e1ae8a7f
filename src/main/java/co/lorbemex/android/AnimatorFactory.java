package co.lorbemex.android;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Path;
import android.os.Build.VERSION_CODES;

/**
 * Helper class to use the new APIs on Lollipop and above.
 */
@TargetApi(VERSION_CODES.LOLLIPOP)
public final class AnimatorFactory {
    /**
     * Create an animator to animate along a path.
     *
     * @param target     The object to be animated.
     * @param xProperty  The x property.
     * @param yProperty  The y property.
     * @param motionPath The path to follow.
     * @return The animator.
     */
    public static ObjectAnimator createPathAnimator(Object target, String xProperty, String yProperty, Path motionPath) {
        // ObjectAnimator.ofFloat with a Path exists only from API 21 (Lollipop), so callers must
        // check the version before calling.
        return ObjectAnimator.ofFloat(target, xProperty, yProperty, motionPath);
    }
}

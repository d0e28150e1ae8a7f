/*
 * Holds one shared LinearInterpolator for any animation to reuse.
 */
package co.lorbemex.android;

import android.view.animation.LinearInterpolator;

public final class Animations {
    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();

}

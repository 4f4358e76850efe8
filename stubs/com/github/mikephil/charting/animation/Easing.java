// Stand-in for MPAndroidChart's Easing (com.github.mikephil.charting.animation).
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;
import android.view.animation.BounceInterpolator;

public class Easing {

    public interface EasingFunction extends TimeInterpolator {
    }

    /**
     * Android's bounce curve, not MPAndroidChart's own.
     */
    public static final EasingFunction EaseOutBounce = new BounceInterpolator()::getInterpolation;
}

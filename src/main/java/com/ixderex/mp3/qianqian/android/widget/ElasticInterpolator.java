/*
 * Maps progress t to 1 + s⁴((k + 1)s + k), where s = t − 1 and k is the tension. This gives 0 at t
 * = 0 and 1 at t = 1, and it rises above 1 near the end when k > 0.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
    private final float mTension;

    public ElasticInterpolator(float tension){
        mTension = tension;
    }

    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t * t * ((mTension + 1) * t + mTension) + 1.0f;
    }
}

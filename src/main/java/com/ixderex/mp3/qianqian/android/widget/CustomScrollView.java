/*
 * ScrollView that tells a listener once per touch gesture when the finger has moved vertically far
 * enough to count as a scroll. Every event is still passed to ScrollView unchanged.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    /**
     * Compared against the squared distance, so the threshold is 10 pixels: from y = 300 to y =
     * 289 gives 11, and 121 > 100 fires.
     */
    public static final int DELTA_Y = 100;
    OnScrollListener mOnScrollListener;
    boolean mIsMoved = false;
    private float mLastMotionY;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            final float y = ev.getY();
            mLastMotionY = y;
            // Reset on each down, so onScrollStart fires at most once per gesture.
            mIsMoved = false;
            break;

        case MotionEvent.ACTION_MOVE:
            if (!mIsMoved) {
                final float yy = ev.getY();
                // Measured from the down point, not the previous move, because mLastMotionY is set
                // only on down.
                final int diffY = (int)(mLastMotionY - yy);
                if (diffY * diffY > DELTA_Y) {
                    mIsMoved = true;
                    if (mOnScrollListener != null) {
                        mOnScrollListener.onScrollStart();
                    }
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            mIsMoved = false;
            break;
        }

        // Scrolling itself is left entirely to ScrollView, and its result is returned.
        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    public interface OnScrollListener {
        void onScrollStart();
    }
}

/*
 * Turns a long press into a timed series of callbacks. performLongClick records the start time,
 * resets the count and posts mRepeater, which calls the listener and posts itself again while the
 * button stays pressed. A touch up or cancel, or the release of the centre or enter key, removes
 * the runnable and sends the final -1 call. mStartTime also serves as the repeating flag: it is
 * non-zero only between a long press and its release.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * An image button that, once long-pressed, calls its RepeatListener every interval while it is
 * held: first with repeat count 0, then 1, 2, ..., and once more with -1 when it is let go. The
 * listener also gets how long the button has been held. A short tap stays a plain click.
 */
public class RepeatingImageButton extends ImageButton {
    private long mStartTime;
    private int mRepeatCount;
    private RepeatListener mListener;
    /**
     * Repeat interval in ms used until setRepeatListener sets another.
     */
    private long mInterval = 500;

    public interface RepeatListener {
        /**
         * @param v the button
         * @param duration how long it has been held, in ms
         * @param repeatcount 0, 1, 2, ... while held; -1 on release
         */
        void onRepeat(View v, long duration, int repeatcount);
    }

    private final Runnable mRepeater = new Runnable() {
        public void run() {
            doRepeat(false);
            // Stops by itself once the button is no longer pressed, even if no release reaches
            // finishRepeat.
            if (isPressed()) {
                postDelayed(this, mInterval);
            }
        }
    };

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        // Passes the platform image button style, so the button is styled like a stock
        // ImageButton.
        super(context, attrs, android.R.attr.imageButtonStyle);
        setFocusable(true);
        // Long-clickable, so the framework calls performLongClick after a long press, and that
        // starts the repeats.
        setLongClickable(true);
    }

    public void setRepeatListener(RepeatListener l, long interval) {
        mListener = l;
        mInterval = interval;
    }

    @Override
    public boolean performLongClick() {
        mStartTime = SystemClock.elapsedRealtime();
        mRepeatCount = 0;
        post(mRepeater);
        // Returning true marks the long press as handled; super is not called, so no
        // OnLongClickListener runs.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Ends the repeat before the framework handles the release.
            finishRepeat();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            finishRepeat();
        }
        return super.onKeyUp(keyCode, event);
    }

    private void finishRepeat() {
        removeCallbacks(mRepeater);
        // A plain tap never set mStartTime, so it gets no -1 call; zeroing it afterwards keeps a
        // second up or key release from sending another.
        if (mStartTime != 0) {
            doRepeat(true);
            mStartTime = 0;
        }
    }

    private void doRepeat(boolean last) {
        long now = SystemClock.elapsedRealtime();
        if (mListener != null) {
            // The count is read and then incremented, so the first call gets 0. The duration
            // counts from the long press: at 500 ms intervals the third call reports about 1000
            // ms.
            mListener.onRepeat(this, now - mStartTime, last ? -1 : mRepeatCount++);
        }
    }
}

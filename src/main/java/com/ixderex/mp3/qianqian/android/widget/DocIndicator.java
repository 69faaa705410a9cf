/*
 * Draws a page indicator. setTotal sets the number of dots and asks for a new measure, and
 * setCurrent moves the highlight. onDraw paints one circle per dot in a row of equal square slots,
 * centred horizontally. Each dot's radius is a quarter of the slot, so a dot is half a slot wide
 * and the gap between dots is also half a slot.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, centred in the view: the current page's dot white, the others grey.
 */
public class DocIndicator extends View {
    private final int mDotWidth;
    int mTotal;
    int mCurrent;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DocIndicator(Context context) {
        this(context, null);
    }

    public DocIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slot size is 12 dp in pixels: at density 2 a slot is 24 px and each dot is 12 px
        // across.
        mDotWidth = (int) (12 * getResources().getDisplayMetrics().density);
    }

    public void setTotal(int total) {
        mTotal = total;
        // Keeps the highlight inside the new count; when the total shrinks below the current
        // index, the highlight returns to the first dot.
        if (mCurrent >= total) {
            mCurrent = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setCurrent(int current) {
        // An index out of range is ignored, not clamped, and the highlight stays where it was.
        if (current >= 0 && current < mTotal) {
            mCurrent = current;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted width is one slot per dot plus the horizontal padding; resolveSize then lets
        // an exact or at-most spec override it.
        int width = mTotal * mDotWidth + getPaddingLeft() + getPaddingRight();
        int height = mDotWidth + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centring uses the full view width and ignores padding: 3 dots of 24 px in a 200 px view
        // start at (200 - 72) / 2 = 64.
        int left = (getWidth() - mTotal * mDotWidth) / 2;
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        for (int i = 0; i < mTotal; i++) {
            int centerX = left + i * mDotWidth + mDotWidth / 2;
            mPaint.setColor(i == mCurrent ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(centerX, centerY, mDotWidth / 4f, mPaint);
        }
    }
}

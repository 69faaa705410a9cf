package com.ixderex.mp3.qianqian.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ixderex.mp3.qianqian.android.R;

/**
 * A row of dots, one per page, centred in the view; the current page's dot uses lightImage and
 * the others darkImage. Without images the dots are drawn as white and grey circles.
 */
public class DocIndicator extends View {
    private Drawable mLightImage;
    private Drawable mDarkImage;
    private int mDotWidth;
    int mTotal;
    int mCurrent;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DocIndicator(Context context) {
        this(context, null);
    }

    public DocIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DocIndicator);
        mLightImage = a.getDrawable(R.styleable.DocIndicator_lightImage);
        mDarkImage = a.getDrawable(R.styleable.DocIndicator_darkImage);
        int defaultWidth = mLightImage != null ? mLightImage.getIntrinsicWidth() * 2
                : (int) (12 * getResources().getDisplayMetrics().density);
        mDotWidth = a.getDimensionPixelSize(R.styleable.DocIndicator_dotWidth, defaultWidth);
        mTotal = a.getInt(R.styleable.DocIndicator_total, 0);
        mCurrent = a.getInt(R.styleable.DocIndicator_current, 0);
        a.recycle();
    }

    public void setTotal(int total) {
        mTotal = total;
        if (mCurrent >= total) {
            mCurrent = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setCurrent(int current) {
        if (current >= 0 && current < mTotal) {
            mCurrent = current;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dotHeight = mLightImage != null ? mLightImage.getIntrinsicHeight() : mDotWidth;
        int width = mTotal * mDotWidth + getPaddingLeft() + getPaddingRight();
        int height = dotHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = (getWidth() - mTotal * mDotWidth) / 2;
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        for (int i = 0; i < mTotal; i++) {
            int centerX = left + i * mDotWidth + mDotWidth / 2;
            Drawable d = i == mCurrent ? mLightImage : mDarkImage;
            if (d != null) {
                int w = d.getIntrinsicWidth() / 2;
                int h = d.getIntrinsicHeight() / 2;
                d.setBounds(centerX - w, centerY - h, centerX + w, centerY + h);
                d.draw(canvas);
            } else {
                mPaint.setColor(i == mCurrent ? Color.WHITE : Color.GRAY);
                canvas.drawCircle(centerX, centerY, mDotWidth / 4f, mPaint);
            }
        }
    }
}

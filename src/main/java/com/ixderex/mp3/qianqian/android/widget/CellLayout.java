package com.ixderex.mp3.qianqian.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixderex.mp3.qianqian.android.R;

/**
 * One screen of a Workspace: a grid of shortAxisCells x longAxisCells cells that takes its
 * children in order, row by row. In portrait the short axis runs across; in landscape the long one
 * does. A cell is cellWidth x cellHeight, or an even share of the room when those are not set,
 * and the spare room is spread between the cells. With the default 1 x 1 grid the one child fills
 * the screen.
 */
public class CellLayout extends ViewGroup {
    private int mCellWidth;
    private int mCellHeight;
    private int mLongAxisStartPadding;
    private int mLongAxisEndPadding;
    private int mShortAxisStartPadding;
    private int mShortAxisEndPadding;
    private int mShortAxisCells;
    private int mLongAxisCells;

    private int mCols = 1;
    private int mLeft;
    private int mTop;
    private int mCellW;
    private int mCellH;
    private int mGapW;
    private int mGapH;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellLayout);
        mCellWidth = a.getDimensionPixelSize(R.styleable.CellLayout_cellWidth, 0);
        mCellHeight = a.getDimensionPixelSize(R.styleable.CellLayout_cellHeight, 0);
        mLongAxisStartPadding = a.getDimensionPixelSize(R.styleable.CellLayout_longAxisStartPadding, 0);
        mLongAxisEndPadding = a.getDimensionPixelSize(R.styleable.CellLayout_longAxisEndPadding, 0);
        mShortAxisStartPadding = a.getDimensionPixelSize(R.styleable.CellLayout_shortAxisStartPadding, 0);
        mShortAxisEndPadding = a.getDimensionPixelSize(R.styleable.CellLayout_shortAxisEndPadding, 0);
        mShortAxisCells = Math.max(1, a.getInt(R.styleable.CellLayout_shortAxisCells, 1));
        mLongAxisCells = Math.max(1, a.getInt(R.styleable.CellLayout_longAxisCells, 1));
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        boolean landscape = heightMode == MeasureSpec.EXACTLY && width > height;
        int rows = landscape ? mShortAxisCells : mLongAxisCells;
        mCols = landscape ? mLongAxisCells : mShortAxisCells;
        mLeft = landscape ? mLongAxisStartPadding : mShortAxisStartPadding;
        int right = landscape ? mLongAxisEndPadding : mShortAxisEndPadding;
        mTop = landscape ? mShortAxisStartPadding : mLongAxisStartPadding;
        int bottom = landscape ? mShortAxisEndPadding : mLongAxisEndPadding;

        int roomW = width - mLeft - right;
        mCellW = mCellWidth > 0 ? mCellWidth : roomW / mCols;
        int widthSpec = MeasureSpec.makeMeasureSpec(mCellW, MeasureSpec.EXACTLY);
        if (mCellHeight > 0) {
            mCellH = mCellHeight;
        } else if (heightMode == MeasureSpec.EXACTLY) {
            mCellH = (height - mTop - bottom) / rows;
        } else {
            // No height to share: the cells take the tallest child's own height.
            mCellH = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mCellH = Math.max(mCellH, child.getMeasuredHeight());
            }
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            height = resolveSize(mTop + bottom + rows * mCellH, heightMeasureSpec);
        }
        mGapW = mCols > 1 ? Math.max(0, (roomW - mCols * mCellW) / (mCols - 1)) : 0;
        mGapH = rows > 1 ? Math.max(0, (height - mTop - bottom - rows * mCellH) / (rows - 1)) : 0;

        int heightSpec = MeasureSpec.makeMeasureSpec(mCellH, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthSpec, heightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int x = mLeft + (i % mCols) * (mCellW + mGapW);
            int y = mTop + (i / mCols) * (mCellH + mGapH);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}

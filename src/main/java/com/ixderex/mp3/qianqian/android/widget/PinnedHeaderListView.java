/*
 * Draws one extra header view on top of the list rows. The header is measured with the list and
 * laid out at its top-left corner. It is set up again from the adapter, for the first visible
 * position, on every layout and scroll. dispatchDraw paints it after the rows only while the
 * adapter reports PINNED_HEADER_VISIBLE for that position. The header is never added as a child;
 * it is only drawn.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that keeps a section header pinned at its top. The adapter says for the first visible
 * position whether the header shows, and fills it in; the header follows that position as the
 * rows scroll.
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedHeaderAdapter {
        /** The header sits at the top, fully shown; any other state hides it. */
        public static final int PINNED_HEADER_VISIBLE = 0;

        int getPinnedHeaderState(int position);

        /**
         * This list always passes MAX_ALPHA (255) as the alpha.
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    private static final int MAX_ALPHA = 255;

    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;
    /**
     * Decides whether dispatchDraw paints the header; configureHeaderView sets it again on every
     * call that has both a header and an adapter.
     */
    boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        // The header is drawn over the rows, so the rows must not show through at its edge.
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter without the interface turns pinning off, and configureHeaderView then returns
        // early.
        mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is measured against the list's own specs; its size is kept for onLayout.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null) {
            // Always placed at the list's top-left corner at its measured size, without the list's
            // padding.
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            // A layout can change the first visible row without any scroll, so the header is set
            // up again here too.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * AbsListView calls this whenever its rows scroll, so the header follows the first row even
     * when no scroll listener forwards the position.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        configureHeaderView(getFirstVisiblePosition());
    }

    public void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        // configurePinnedHeader is skipped while the header is hidden, so it keeps its old content
        // until it is shown again.
        mHeaderViewVisible = mAdapter.getPinnedHeaderState(position) == PinnedHeaderAdapter.PINNED_HEADER_VISIBLE;
        if (mHeaderViewVisible) {
            mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            // Drawn after the rows so it covers them; getDrawingTime keeps it on the list's
            // drawing clock.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}

/*
 * Gallery with flinging turned off that reports taps on a single child view inside the selected
 * item. onDown records which direct child of the pressed item lies under the finger. onSingleTapUp
 * repeats the same hit test and calls the Callback with the item position and child index. It does
 * so only when the tapped item is the selected one and the child is the same view recorded on
 * down. mDownTouchChildView is the state shared between the two gesture calls.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.ixderex.mp3.qianqian.android.utils.MyLogger;

public class CustomGallery extends Gallery {
    private static final MyLogger mLogger = MyLogger.getLogger("CustomGallery");

    /**
     * May be null; taps are then detected but not reported.
     */
    Callback mCallback;
    /**
     * Written only by onDown, and only when the press lands on a child of the item.
     */
    private View mDownTouchChildView;

    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback cb) {
        mCallback = cb;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Returns false without calling super, so a fling never scrolls the gallery.
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Gallery's own press handling still runs; true is always returned so the rest of the
        // gesture is delivered here.
        super.onDown(e);

        int downPos = pointToPosition((int)e.getX(), (int)e.getY());
        if (downPos >= 0) {
            // Converts adapter position to child index: position 7 with first visible position 5
            // is child 2.
            View downView = getChildAt(downPos - getFirstVisiblePosition());
            if (downView instanceof ViewGroup) {
                ViewGroup parentView = (ViewGroup)downView;
                for (int i = 0, childCount = parentView.getChildCount(); i < childCount; i++) {
                    View child = parentView.getChildAt(i);
                    Rect childRect = new Rect();
                    child.getHitRect(childRect);
                    // Hit rects are in the item's coordinates, so the touch is shifted: x = 250 on
                    // an item whose left is 200 tests x = 50.
                    if (childRect.contains((int)e.getX() - downView.getLeft(),
                            (int)e.getY() - downView.getTop())) {
                        mDownTouchChildView = child;
                        // The first matching child wins, so overlapping children resolve to the
                        // lowest index.
                        return true;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean ret = super.onSingleTapUp(e);

        int downPos = pointToPosition((int)e.getX(), (int)e.getY());
        // Taps on non-selected items reach only the Gallery's own handling, never the callback.
        if (downPos == getSelectedItemPosition()) {
            View downView = getChildAt(downPos - getFirstVisiblePosition());
            View clickedChild = null;
            int clickedChildIndex = -1;
            if (downView instanceof ViewGroup) {
                ViewGroup parentView = (ViewGroup)downView;
                for (int i = 0, childCount = parentView.getChildCount(); i < childCount; i++) {
                    View child = parentView.getChildAt(i);
                    Rect childRect = new Rect();
                    child.getHitRect(childRect);
                    if (childRect.contains((int)e.getX() - downView.getLeft(),
                            (int)e.getY() - downView.getTop())) {
                        clickedChild = child;
                        clickedChildIndex = i;
                        break;
                    }
                }
            }

            // Down and up must land on the same child, so a press that starts on one image and
            // ends on another is ignored.
            if (mDownTouchChildView != null && clickedChild == mDownTouchChildView) {
                if (clickedChildIndex >= 0) {
                    if (mCallback != null) {
                        mCallback.itemImageClicked(downPos, clickedChildIndex);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * position is the adapter position; subChildImageViewIndex is the index of the direct child
     * within that item view.
     */
    public interface Callback {
        void itemImageClicked(int position, int subChildImageViewIndex);
    }
}

/*
 * Lays its children side by side, each as wide as the view, and shows one at a time by scrolling
 * its own content: screen i starts at x = i * width. A Scroller animates each snap, and
 * computeScroll applies its steps frame by frame. A touch first passes through
 * onInterceptTouchEvent, which takes over a mostly horizontal drag past the touch slop.
 * onTouchEvent then follows the finger and picks the target screen on release. Auto-turning is a
 * Runnable posted again every five seconds while mAutoScroll is set. A touch down or detaching
 * pauses it, and a release or attaching starts it again.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager of full-size screens (the plaza focus pictures, the player's cover and lyric
 * pages). A drag moves the screens with the finger; on release it snaps to the nearest screen, or
 * to the next one in the fling's direction. startScroll turns the screens over by themselves,
 * wrapping from the last to the first. The listener hears of the screen count and of each new
 * current screen.
 */
public class Workspace extends ViewGroup {
    /**
     * Fling speed in px per second above which a release moves one screen in the fling's
     * direction.
     */
    private static final int SNAP_VELOCITY = 600;
    /**
     * Delay in ms between automatic turns, and after a release before turning resumes.
     */
    private static final long AUTO_SCROLL_INTERVAL = 5000;

    public interface IWorkspaceListener {
        public void onUpdateCurrent(int current);

        public void onUpdateTotalNum(int total);
    }

    private int mCurrentScreen = 0;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private float mLastMotionX;
    private float mDownMotionX;
    private float mDownMotionY;
    /**
     * True while a horizontal drag owns the gesture; also set on down if a snap is still running,
     * so catching a moving page takes it over.
     */
    private boolean mIsBeingDragged;
    /**
     * Whether auto-turning is wanted; it is kept across detach, so onAttachedToWindow can resume
     * it.
     */
    private boolean mAutoScroll;
    private IWorkspaceListener mListener;

    private final Runnable mAutoScroller = new Runnable() {
        public void run() {
            // With one screen or none, nothing is posted again, so auto-turning stops until
            // startScroll is called.
            if (mAutoScroll && getChildCount() > 1) {
                // The modulo wraps: with 3 screens the order is 0, 1, 2, 0.
                snapToScreen((mCurrentScreen + 1) % getChildCount());
                postDelayed(this, AUTO_SCROLL_INTERVAL);
            }
        }
    };

    public Workspace(Context context) {
        this(context, null);
    }

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setWorkspaceListener(IWorkspaceListener listener) {
        mListener = listener;
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    public View getCurrentScreenView() {
        // Null when there are no screens.
        return getChildAt(mCurrentScreen);
    }

    public void startScroll() {
        mAutoScroll = true;
        // Removes any pending turn first, so repeated calls do not stack several runnables.
        removeCallbacks(mAutoScroller);
        postDelayed(mAutoScroller, AUTO_SCROLL_INTERVAL);
    }

    public void stopScroll() {
        mAutoScroll = false;
        removeCallbacks(mAutoScroller);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (mListener != null) {
            // Reports the count after each added screen: adding 4 screens gives calls with 1, 2, 3
            // and 4.
            mListener.onUpdateTotalNum(getChildCount());
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // The child is already out of the count here. When the current screen went, the screens
        // that remain are shown from the first one again.
        if (mCurrentScreen >= getChildCount()) {
            mCurrentScreen = 0;
            mScroller.forceFinished(true);
            // Jumps to the first screen without animation and without an onUpdateCurrent call.
            scrollTo(0, 0);
        }
        if (mListener != null) {
            mListener.onUpdateTotalNum(getChildCount());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childHeightSpec = heightMode == MeasureSpec.EXACTLY ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), heightMode);
        // Every screen is forced to exactly the view's width.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            // An exact height overrides the children's heights.
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Screens that were measured shorter are stretched to the tallest one.
            int exact = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(childWidthSpec, exact);
            }
        }
        setMeasuredDimension(width, height);
        // When no snap is running, realigns to the current screen, so a width change keeps the
        // same screen in view: screen 2 at 480 px wide sits at x = 960.
        if (mScroller.isFinished()) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Screens are placed edge to edge from x = 0 at full width, without padding; at 480 px
            // wide, screen 1 spans 480 to 960.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
    }

    /**
     * Scrolls to the given screen, clamped to the screens there are. The listener hears of it at
     * once.
     */
    public void snapToScreen(int whichScreen) {
        // With no screens the upper bound is -1, and the outer max makes the target 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        // The duration is twice the distance in pixels, capped at 600 ms: a 200 px move takes 400
        // ms, a full 480 px screen 600 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
        boolean changed = whichScreen != mCurrentScreen;
        mCurrentScreen = whichScreen;
        // invalidate leads to computeScroll, which drives the animation.
        invalidate();
        if (changed && mListener != null) {
            mListener.onUpdateCurrent(mCurrentScreen);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Asks for another frame until the Scroller reports it is finished.
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mDownMotionX = mLastMotionX = ev.getX();
            mDownMotionY = ev.getY();
            // A down during a running snap is taken at once, so the user can catch the moving
            // screens.
            mIsBeingDragged = !mScroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = Math.abs(ev.getX() - mDownMotionX);
            // Only a move farther than the slop and more horizontal than vertical is taken; a
            // mostly vertical move is left to the children and the parent.
            if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownMotionY)) {
                mIsBeingDragged = true;
                mLastMotionX = ev.getX();
                if (getParent() != null) {
                    // Keeps an enclosing parent from taking the rest of this gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsBeingDragged = false;
            break;
        }
        // Returning true sends this and the later events to onTouchEvent instead of the child.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without screens the touch is not consumed.
        if (getChildCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mScroller.forceFinished(true);
            // Pauses auto-turning while the finger is down; the release posts it again.
            removeCallbacks(mAutoScroller);
            mDownMotionX = mLastMotionX = ev.getX();
            mDownMotionY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float x = ev.getX();
            // Here only the horizontal distance counts, for gestures that reach onTouchEvent
            // without being intercepted.
            if (!mIsBeingDragged && Math.abs(x - mDownMotionX) > mTouchSlop) {
                mIsBeingDragged = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            if (mIsBeingDragged) {
                int maxX = (getChildCount() - 1) * getWidth();
                // Scrolls by the finger's step since the last event, with the opposite sign:
                // moving the finger 30 px left raises scrollX by 30.
                int newX = (int) (getScrollX() + mLastMotionX - x);
                // Clamped to the first and last screen, so the content never scrolls past either
                // end.
                scrollTo(Math.max(0, Math.min(newX, maxX)), 0);
            }
            // Updated before the drag starts too, so the first dragged step counts from the
            // previous event, not from the down point.
            mLastMotionX = x;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mVelocityTracker.computeCurrentVelocity(1000);
            // Pixels per second; a positive value means the finger moved right.
            int velocityX = (int) mVelocityTracker.getXVelocity();
            int width = getWidth();
            // Nearest screen by the half-way rule: at width 480 and scrollX 700, (700 + 240) / 480
            // = 1.
            int whichScreen = width > 0 ? (getScrollX() + width / 2) / width : mCurrentScreen;
            // A fast right fling goes back one screen unless the nearest screen already lies
            // before the current one: on screen 2, dragged slightly right so the nearest is still
            // 2, a velocity of 900 gives screen 1.
            if (mIsBeingDragged && velocityX > SNAP_VELOCITY && whichScreen >= mCurrentScreen) {
                whichScreen = mCurrentScreen - 1;
            } else if (mIsBeingDragged && velocityX < -SNAP_VELOCITY && whichScreen <= mCurrentScreen) {
                whichScreen = mCurrentScreen + 1;
            }
            // snapToScreen clamps, so a fling before the first or past the last screen stays at
            // that end.
            snapToScreen(whichScreen);
            mIsBeingDragged = false;
            // The tracker is returned after each gesture and obtained again on the next event.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            if (mAutoScroll) {
                removeCallbacks(mAutoScroller);
                // Restarts the full interval after a gesture, so no automatic turn follows right
                // after a release.
                postDelayed(mAutoScroller, AUTO_SCROLL_INTERVAL);
            }
            break;
        }
        // Consumes every event, so the rest of the gesture keeps arriving here.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending turn so nothing stays queued while detached; mAutoScroll is kept.
        removeCallbacks(mAutoScroller);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            // Resumes auto-turning that was on when the view was detached.
            startScroll();
        }
    }
}

/*
 * Renders a scrolling lyric display. onDraw draws the line at index in the highlight paint near
 * the vertical center, then works outward, drawing earlier lines above it and later lines below it
 * until they leave the view. Each line is wrapped to the padded width by breakText. Playback
 * drives the view through updateIndex, which stores the current time and the line's start and
 * duration from the shared static mLyric, so the text drifts upward as a line plays. A vertical
 * drag moves index one line per indexChangeHeight pixels and reports seek times to the two
 * listeners. While a finger is down, flag makes updateIndex ignore playback updates.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.object.LyricDecodingInfo;
import com.ixderex.mp3.qianqian.android.utils.LogUtil;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class LyricView extends TextView {

    private static final String TAG = "LyricView";

    /**
     * mPaintCurrent serves every line. onDraw first gives it the highlight color and size for the
     * line at index, then switches it to the normal color and size for the surrounding lines.
     */
    private Paint mPaintNotCurrent, mPaintCurrent;//非当前行和当前行画笔

    private int mTextColor = -1;//非当前行字体颜色
    private int mTextColorHighLight = 0xff969696;//当前行字体颜色
    private Typeface mTypeface = Typeface.DEFAULT;
    private Typeface mTypefaceHighLight = Typeface.DEFAULT;
    private int brackgroundcolor = 0;
    /**
     * mWidth is set only in onSizeChanged. mHeight is also refreshed from getHeight on every
     * onDraw.
     */
    private float mWidth;
    private int mHeight;

    private List<String> Sentencelist;//歌词内容

    /**
     * Because this field is static, every LyricView shares one lyric timing object, and setmLyric
     * on any instance replaces it for all of them.
     */
    private static LyricDecodingInfo mLyric;

    private float mTextSize = WindowUtils.dip2px(TingApplication.getAppContext(), 16f);//字体大小
    private float mTextSizeHighLight = WindowUtils.dip2px(TingApplication.getAppContext(), 18f);//字体大小

    /**
     * This is the pixel step between wrapped rows and between lines. onDraw also uses it in its
     * stopping thresholds.
     */
    private int mTextHeight = 50;//歌词垂直距离

    private boolean lrcInitDone = false;//歌词加载是否完成

    /**
     * currentTime is the playback position given to updateIndex, and sentenctTime is the start of
     * line index. currentDunringTime is that line's end minus its start; when it is 0, onDraw
     * applies no drift.
     */
    private long currentTime;
    private long currentDunringTime;
    private long sentenctTime;

    /**
     * When index is -1, onDraw paints only the background.
     */
    public int index = 0;//当前行索引

    /**
     * This holds the drag distance in pixels collected since the last index step. It is positive
     * for downward finger movement and negative for upward movement.
     */
    private int TouchMoveingDistance = 0; //  累积移动的距离 

    /**
     * centerOffset shifts the whole text block by a drag that has not yet reached a full step. It
     * returns to 0 whenever index steps, and on down and up events.
     */
    private int centerOffset = 0;

    private int indexChangeHeight = 40; // 手动改变 index 的距离     单位：PX 

    private MyLogger mLogger = MyLogger.getLogger("LyricView");

    /**
     * The previous touch position, used to compute the delta of each move event.
     */
    int mLastY = 0;
    int mLastX = 0;
    /**
     * LEN is the minimum vertical move per event, in pixels, that counts as scrolling. A
     * horizontal move of at least X_LEN that is no smaller than the vertical move leaves the
     * scroll unchanged.
     */
    static int LEN = 5;
    static int X_LEN = 15;
    /**
     * flag is true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. updateIndex does nothing
     * while it is set.
     */
    boolean flag;

    /**
     * This is set when a move event stepped index, and it decides whether releasing the finger
     * seeks.
     */
    boolean indexChanged = false;

    /**
     * CurlyricClick stays true only if no ACTION_MOVE arrives after the down event, so the release
     * is handled as a click.
     */
    boolean CurlyricClick = true;
    int mDownX = 0;

    public LyricView(Context context) {
        super(context);
        init();
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    LyricDragListner mLyricDragListner;

    public void setLyricDragListner(LyricDragListner listner) {
        mLyricDragListner = listner;
    }

    /**
     * During a drag, onLyrciMove receives true and the start time of the line now at index. When
     * the gesture ends it receives false and 0.
     */
    public interface LyricDragListner {

        void onLyrciMove(boolean isMove, long toTime);
    }

    public Paint getNotCurrentPaint() {
        return mPaintNotCurrent;
    }

    public void setNotCurrentPaint(Paint notCurrentPaint) {
        this.mPaintNotCurrent = notCurrentPaint;
    }

    public boolean isLrcInitDone() {
        return lrcInitDone;
    }

    public Typeface getCurrentTexttypeface() {
        return mTypefaceHighLight;
    }

    public void setCurrentTexttypeface(Typeface currrentTexttypeface) {
        this.mTypefaceHighLight = currrentTexttypeface;
    }

    public void setLrcInitDone(boolean lrcInitDone) {
        this.lrcInitDone = lrcInitDone;
    }

    public float getLrcTextSize() {
        return mTextSize;
    }

    public void setLrcTextSize(float lrcTextSize) {
        this.mTextSize = lrcTextSize;
    }

    public float getCurrentTextSize() {
        return mTextSizeHighLight;
    }

    public void setCurrentTextSize(float currentTextSize) {
        this.mTextSizeHighLight = currentTextSize;
    }

    public static LyricDecodingInfo getmLyric() {
        return mLyric;
    }

    public void setmLyric(LyricDecodingInfo mLyric) {
        LyricView.mLyric = mLyric;
    }

    public Paint getCurrentPaint() {
        return mPaintCurrent;
    }

    public void setCurrentPaint(Paint currentPaint) {
        this.mPaintCurrent = currentPaint;
    }

    public List<String> getSentencelist() {
        return Sentencelist;
    }

    public void setSentencelist(List<String> sentencelist) {
        Sentencelist = sentencelist;
    }

    public int getNotCurrentPaintColor() {
        return mTextColor;
    }

    public void setNotCurrentPaintColor(int notCurrentPaintColor) {
        this.mTextColor = notCurrentPaintColor;
    }

    public int getCurrentPaintColor() {
        return mTextColorHighLight;
    }

    public void setCurrentPaintColor(int currrentPaintColor) {
        this.mTextColorHighLight = currrentPaintColor;
    }

    public Typeface getTexttypeface() {
        return mTypeface;
    }

    public void setTexttypeface(Typeface texttypeface) {
        this.mTypeface = texttypeface;
    }

    public int getBrackgroundcolor() {
        return brackgroundcolor;
    }

    public void setBrackgroundcolor(int brackgroundcolor) {
        this.brackgroundcolor = brackgroundcolor;
    }

    public int getTextHeight() {
        return mTextHeight;
    }

    public void setTextHeight(int textHeight) {
        this.mTextHeight = textHeight;
    }

    /**
     * Both paints are center-aligned, so the x passed to draw, half the view width, is the middle
     * of each row.
     */
    private void init() {
        setFocusable(true);
        mPaintNotCurrent = new Paint();
        mPaintNotCurrent.setAntiAlias(true);
        mPaintNotCurrent.setTextAlign(Paint.Align.CENTER);

        mPaintCurrent = new Paint();
        mPaintCurrent.setAntiAlias(true);
        mPaintCurrent.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Paint settings are reapplied on every frame, so setter changes take effect on the next
     * invalidate.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(brackgroundcolor);

        mPaintNotCurrent.setColor(mTextColor);
        mTextColorHighLight = 0xff969696;
        mPaintCurrent.setColor(mTextColorHighLight);
        mPaintNotCurrent.setTextSize(mTextSize);
        mPaintCurrent.setTextSize(mTextSizeHighLight);
        mPaintNotCurrent.setTypeface(mTypeface);
        mPaintCurrent.setTypeface(mTypefaceHighLight);
        mHeight = getHeight();
        if (index == -1) { return; }
        float begin;
        // Example: a line runs from 10000 to 14000 ms and the time is 12000, so begin = 30 + 2000
        // / 4000 * 30 = 45. The canvas is then shifted up 45 px.
        if (currentDunringTime == 0) {
            begin = 30;
        } else {
            // 按当前句已播放的进度上移
            begin = 30 + ((float) currentTime - sentenctTime) / currentDunringTime * 30;
        }

        canvas.translate(0, -begin);
        // This padded width is the wrap limit for every line.
        int width = (int) (mWidth - this.getPaddingLeft() - this.getPaddingRight());
        LogUtil.d(TAG, "ondraw width= : " + width);
        try {

            if (Sentencelist == null || index < 0 || index >= Sentencelist.size()) { return; }
            LogUtil.d(TAG, "onDraw width : " + mWidth);
            String text = Sentencelist.get(index);
            LogUtil.d(TAG, "onDraw text : " + text);
            int line = 0;
            List<String> cl = breakText(text, width);
            if (cl != null) {
                line = cl.size();
            }
            // The first row of the current line sits half a step below the center plus
            // centerOffset. Any further rows follow mTextHeight apart.
            draw(canvas, cl, (int) mWidth / 2, mHeight / 2 + mTextHeight / 2 + centerOffset, width, mPaintCurrent);
            mPaintCurrent.setColor(mTextColor);
            mPaintCurrent.setTextSize(mTextSize);
            // Each earlier line's row count times mTextHeight is subtracted before it is drawn.
            // Example: with mHeight 800, a step of 50 and one-row lines, lines are drawn at 350,
            // 300 and so on down to 100; at 50 the value falls below 2 * 50 and the loop stops.
            float tempY = mHeight / 2 + centerOffset;

            for (int i = index - 1; i >= 0; i--) {
                //向上推移字
                List<String> tmpLst = breakText(Sentencelist.get(i), width);
                if (tmpLst != null) {
                    tempY -= mTextHeight * tmpLst.size();
                }

                if (tempY < mTextHeight * 2) {
                    break;
                }
                draw(canvas, tmpLst, (int) mWidth / 2, (int) tempY, width, mPaintCurrent);
            }
            // Later lines start one step below the current line's last row. Example: with a
            // two-row current line, 400 + 100 + 50 = 550. The check comes before drawing, so
            // drawing stops at the first line whose start is past mHeight.
            tempY = mHeight / 2 + line * mTextHeight + mTextHeight + centerOffset;
            for (int i = index + 1; i < Sentencelist.size(); i++) {
                //往下推移字
                cl = breakText(Sentencelist.get(i), width);
                if (tempY > mHeight) {
                    return;
                }
                draw(canvas, cl, (int) mWidth / 2, (int) tempY, width, mPaintCurrent);
                if (cl != null) {
                    tempY += mTextHeight * cl.size();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wrapping is measured with mPaintCurrent at its current size, which is the highlight size for
     * the current line and the normal size for the others. An empty string yields one empty row.
     */
    protected List<String> breakText(String txt, int width) {
        List<String> result = new ArrayList<String>();

        int tl = mPaintCurrent.breakText(txt, true, width, null);
        LogUtil.d(TAG, "breakText count : " + tl);
        String t1 = txt.substring(0, tl);
        String t2 = txt.substring(tl);

        // When the whole text fits, the code skips the loop and returns the text as a single row.
        if (t1.length() < txt.length()) {
            int pos = getLastSplitPosition(t1);
            // The cut moves back to the last space, comma or semicolon, and that character starts
            // the next row. Example: if "hello world again" fits only up to "hello world ag", the
            // rows become "hello world" and " again". A separator at position 0, or no separator,
            // keeps the measured cut.
            if (pos > 0 && pos < t1.length()) {
                t1 = txt.substring(0, pos);
                t2 = txt.substring(pos);
            }

            while (!TextUtils.isEmpty(t1)) {
                result.add(t1);
                LogUtil.d(TAG, "breakText preText : " + t1);
                LogUtil.d(TAG, "breakText lastText : " + t2);
                if (TextUtils.isEmpty(t2)) {
                    break;
                }

                tl = mPaintCurrent.breakText(t2, true, width, null);
                // If the remainder fits, it becomes the last row.
                if (tl >= t2.length()) {
                    result.add(t2);
                    break;
                } else if (tl <= 0) {
                    // When not even one character fits, the loop ends and the rest of the text is
                    // not added.
                    t1 = null;
                } else {

                    t1 = t2.substring(0, tl);

                    String tmp = t2;
                    if (tl >= 0 && tl < t2.length()) {
                        t2 = t2.substring(tl);
                    } else {
                        t2 = null;
                    }
                    // The same separator preference applies here. The cut is taken from tmp, the
                    // remainder before it was split.
                    pos = getLastSplitPosition(t1);
                    if (pos > 0 && pos < t1.length()) {
                        t1 = tmp.substring(0, pos);
                        t2 = tmp.substring(pos);
                    }

                }
            }
            return result;
        }
        result.add(t1);
        return result;
    }

    /**
     * Returns the greatest index of a space, comma or semicolon, or -1 when the text is empty or
     * has none of them.
     */
    private int getLastSplitPosition(String txt) {
        int pos = -1;
        if (TextUtils.isEmpty(txt)) { return pos; }
        int posBlank = txt.lastIndexOf(" ");
        int posComma = txt.lastIndexOf(",");
        int posSemicolon = txt.lastIndexOf(";");

        pos = Math.max(Math.max(posBlank, posComma), posSemicolon);
        return pos;
    }

    /**
     * Rows are drawn at y, y + mTextHeight and so on. A null or empty list draws nothing.
     */
    protected void draw(Canvas canvas, List<String> txt, int x, int y, int width, Paint paint) {
        if (canvas == null || txt == null || txt.isEmpty()) { return; }
        int i = 0;
        for (String t : txt) {
            canvas.drawText(t, x, y + mTextHeight * i++, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        LogUtil.d(TAG, "onSizeChanged width : " + mWidth + " height : " + mHeight);
    }

    /**
     * Updates are skipped while a touch is in progress, so playback does not undo a drag. Example:
     * if the start and end lists hold 10000 and 14000 at this index, the line starts at 10000 and
     * lasts 4000.
     */
    public void updateIndex(int index, long time) {
        try {
            if (!flag) {
                currentTime = time;
                this.index = index;
                // If the list lookup throws, currentTime and index keep their new values and the
                // timing fields keep their old ones.
                if (mLyric != null && this.index != -1) {
                    sentenctTime = mLyric.mFromTimesList.get(this.index);
                    currentDunringTime = mLyric.mToTimesList.get(this.index) - sentenctTime;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onLyricMoveTo receives the chosen index and that line's start time when a release ends a
     * drag that stepped at least one line.
     */
    public static interface LyricMoveListener {

        public void onLyricMoveTo(int index, long willToTime);
    }

    LyricMoveListener mLyricMoveListener;//正在移动中，更新歌词界面

    public void setLyricMoveListener(LyricMoveListener listner) {
        this.mLyricMoveListener = listner;
    }

    boolean isIndexChanged(int moveDistance, int centerOffset) {

        return true;
    }

    /**
     * Every event is consumed because the method always returns true, and exceptions are caught
     * and printed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mLogger.d("js MotionEvent event");
        try {
            int action = event.getAction();

            int y = (int) event.getY();
            int x = (int) event.getX();
            int ylen = 0;
            int xlen = 0;
            switch (action) {
                // Resets all drag state. Setting flag here blocks playback updates until the
                // gesture ends.
                case MotionEvent.ACTION_DOWN:
                    mLogger.d("js ACTION_DOWN");
                    CurlyricClick = true;
                    flag = true;
                    mLastY = y;
                    mLastX = x;
                    mDownX = x;
                    TouchMoveingDistance = 0;
                    centerOffset = 0;
                    indexChanged = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mLogger.d("ACTION_MOVE");
                    CurlyricClick = false;
                    ylen = y - mLastY;
                    xlen = x - mLastX;
                    final int ylen2 = Math.abs(ylen);
                    final int xlen2 = Math.abs(xlen);
                    mLogger.d("xlen:" + xlen2 + "  ylen:" + ylen2 + "  ylenlimit:" + LEN);
                    // A mostly horizontal move of at least X_LEN leaves the scroll unchanged.
                    if (xlen2 >= X_LEN && ylen2 <= xlen2) {

                    } else {
                        // Moving the finger down brings earlier lines into view, so index
                        // decreases. Example with moves of 15, 15 and 15 px: centerOffset becomes
                        // 15, then 30; on the third move the total of 45 exceeds 40, index steps,
                        // 5 px carry over and the offset resets.
                        if (ylen > 0 && ylen2 >= LEN) {//往上滑动，应该将当前句数调小。
                            TouchMoveingDistance += ylen;
                            if (Math.abs(TouchMoveingDistance) > indexChangeHeight) {
                                //应该改变索引的值
                                index--;
                                indexChanged = true;
                                TouchMoveingDistance -= indexChangeHeight;
                                //校对索引值
                                if (index <= 0) {
                                    index = 0;
                                }

                                centerOffset = 0;
                            } else {
                                centerOffset += ylen;
                            }
                            invalidate();

                        } else if (ylen < 0 && ylen2 >= LEN) {
                            TouchMoveingDistance += ylen;
                            if (Math.abs(TouchMoveingDistance) > indexChangeHeight) {
                                //应该改变索引的值
                                index++;
                                indexChanged = true;
                                TouchMoveingDistance += indexChangeHeight;

                                //校对索引值
                                if (index >= mLyric.mFromTimesList.size()) {
                                    index = mLyric.mFromTimesList.size() - 1;
                                }
                                centerOffset = 0;
                            } else {
                                centerOffset += ylen;
                            }

                            invalidate();
                        }
                    }

                    // The horizontal test uses the signed delta, so any leftward move passes it.
                    // The listener hears the start time of the line at index on every qualifying
                    // move, and a throw from the call is caught.
                    if (xlen < X_LEN && ylen2 >= LEN) {
                        //歌词改变，更新时间和进度条。
                        mLogger.d("mLyricDragListner.onLyrciMove");
                        try {
                            mLyricDragListner.onLyrciMove(true, mLyric.mFromTimesList.get(index));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    mLastY = y;//将当前的坐标作为上一次的坐标
                    mLastX = x;
                    break;
                case MotionEvent.ACTION_UP:
                    flag = false;
                    mLogger.d("js ACTION_UP");
                    // A release with no preceding move first restores the drag listener and then
                    // performs a normal click.
                    if (CurlyricClick) {
                        //item点击事件
                        mLogger.d("js 点击事件忽略");
                        //将滑动条的滑动互动恢复
                        mLyricDragListner.onLyrciMove(false, 0);
                        performClick();
                    } else if (xlen < X_LEN) {
                        //position 歌词滑动填充的内容脚标
                        mLogger.d("js move up xlen < X_LEN");
                        // Seeking happens only if the drag stepped at least one line.
                        if (indexChanged) {
                            long toTime = mLyric.mFromTimesList.get(index);
                            mLyricMoveListener.onLyricMoveTo(index, toTime);
                        } else {
                            // Sideways drift is measured from where the finger went down.
                            if (Math.abs(x - mDownX) < 5) {
                                performClick();
                            }
                        }
                        //将滑动条的滑动互动恢复
                        mLyricDragListner.onLyrciMove(false, 0);
                    }
                    TouchMoveingDistance = 0;
                    centerOffset = 0;
                    break;
                // Clearing flag lets playback updates resume. The last delta is applied as on a
                // move, but a step made here does not set indexChanged.
                case MotionEvent.ACTION_CANCEL:
                    flag = false;
                    ylen = y - mLastY;
                    xlen = x - mLastX;
                    final int ylen2_ = Math.abs(ylen);
                    final int xlen2_ = Math.abs(xlen);

                    if (ylen > 0 && ylen2_ >= LEN && xlen2_ < X_LEN) {//往上滑动，应该将当前句数调小。
                        TouchMoveingDistance += ylen;

                        if (Math.abs(TouchMoveingDistance) > indexChangeHeight) {
                            //应该改变索引的值
                            index--;
                            TouchMoveingDistance -= indexChangeHeight;
                            //校对索引值
                            if (index <= 0) {
                                index = 0;
                            }
                            centerOffset = 0;
                            invalidate();
                        } else {
                            centerOffset += ylen;
                        }

                    } else if (ylen < 0 && ylen2_ >= LEN && xlen2_ < X_LEN) {
                        TouchMoveingDistance += ylen;

                        if (Math.abs(TouchMoveingDistance) > indexChangeHeight) {
                            //应该改变索引的值
                            index++;
                            TouchMoveingDistance += indexChangeHeight;

                            //校对索引值
                            if (index >= mLyric.mFromTimesList.size()) {
                                index = mLyric.mFromTimesList.size() - 1;
                            }
                            centerOffset = 0;
                            invalidate();

                        } else {
                            centerOffset += ylen;
                        }
                    }
                    // As on a move, the drag listener gets the start time of the line at index,
                    // and a throw from the call is caught.
                    if (xlen2_ < X_LEN) {
                        try {
                            mLyricDragListner.onLyrciMove(true, mLyric.mFromTimesList.get(index));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    mLastY = y;//将当前的坐标作为上一次的坐标
                    mLastX = x;
                    // As on ACTION_UP, a cancel with little horizontal movement seeks to the start
                    // of the line at index only if the drag stepped at least one line.
                    if (xlen2_ < X_LEN) {
                        //页面跳到指定内容位置

                        long toTime = mLyric.mFromTimesList.get(index);
                        //position 歌词滑动填充的内容脚标

                        if (indexChanged) {
                            mLyricMoveListener.onLyricMoveTo(index, toTime);
                        }
                        //将滑动条的滑动互动恢复
                        mLyricDragListner.onLyrciMove(false, 0);
                        // Drag state is reset only in this branch.
                        TouchMoveingDistance = 0;
                        centerOffset = 0;
                    } else {
                        //将滑动条的滑动互动恢复
                        mLyricDragListner.onLyrciMove(false, 0);
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}

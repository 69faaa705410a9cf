/*
 * Cuts the text lazily. Setting text, changing the max lines or changing the width only marks the
 * view stale. The next onDraw lays out the full text with a StaticLayout at the content width and
 * writes the cut version back through setText. That write is flagged as programmatic so
 * onTextChanged does not take the cut text as the new full text. Listeners are told only when the
 * state flips between whole and cut.
 */
package com.ixderex.mp3.qianqian.android.widget;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that cuts its text to the max line count and ends it with "...", for several
 * lines (TextView's own ellipsize only does one). The full text is kept, so raising the line
 * count shows it all again. Listeners hear whenever the text goes from whole to cut or back.
 */
public class EllipsizingTextView extends TextView {
    private static final String ELLIPSIS = "...";

    public interface EllipsizeListener {
        void ellipsizeStateChanged(EllipsizingTextView textView, boolean ellipsized);
    }

    private final ArrayList<EllipsizeListener> mEllipsizeListeners = new ArrayList<EllipsizeListener>();
    private boolean mIsEllipsized;
    /**
     * Set whenever the shown text may no longer fit the full text, the line count or the width;
     * resetText clears it only after it has cut at a positive width.
     */
    private boolean mIsStale;
    /**
     * True only while resetText writes its own result, so that echo through onTextChanged is not
     * stored as the full text.
     */
    private boolean mProgrammaticChange;
    /**
     * The text as set, before any cut. No initialisers here: TextView's constructor already sets
     * the text and line count through the overrides below.
     */
    private String mFullText;

    public EllipsizingTextView(Context context) {
        this(context, null);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null listener is ignored; a listener added twice is called twice.
     */
    public void addEllipsizeListener(EllipsizeListener listener) {
        if (listener != null) {
            mEllipsizeListeners.add(listener);
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        mIsStale = true;
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (!mProgrammaticChange) {
            mFullText = text == null ? "" : text.toString();
            mIsStale = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a change of width moves the line breaks, so a change of height alone needs no new
        // cut.
        if (w != oldw) {
            mIsStale = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The cut runs before super.onDraw, so the same frame already draws the cut text.
        if (mIsStale) {
            resetText();
        }
        super.onDraw(canvas);
    }

    private void resetText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before the first layout the width is zero or negative; the view then stays stale, so a
        // later draw tries again.
        if (width <= 0) {
            return;
        }
        int maxLines = getMaxLines();
        String workingText = mFullText == null ? "" : mFullText;
        boolean ellipsized = false;
        // With no positive line limit, the full text is shown uncut.
        if (maxLines > 0) {
            Layout layout = createWorkingLayout(workingText, width);
            if (layout.getLineCount() > maxLines) {
                // Keeps the characters up to the end of the last allowed line; with maxLines 2
                // that is getLineEnd(1). The trim drops a space or newline left at the break.
                workingText = workingText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                // Drop characters from the end until the text and the ellipsis fit the lines.
                while (workingText.length() > 0
                        && createWorkingLayout(workingText + ELLIPSIS, width).getLineCount() > maxLines) {
                    // Trimming after each dropped character keeps the ellipsis from following a
                    // space; if nothing fits, the result is the ellipsis alone.
                    workingText = workingText.substring(0, workingText.length() - 1).trim();
                }
                workingText = workingText + ELLIPSIS;
                ellipsized = true;
            }
        }
        // Skipping an unchanged text avoids a needless relayout and redraw.
        if (!workingText.equals(getText().toString())) {
            // The flag is cleared in finally, so an exception from setText cannot leave later user
            // text ignored.
            mProgrammaticChange = true;
            try {
                setText(workingText);
            } finally {
                mProgrammaticChange = false;
            }
        }
        mIsStale = false;
        // Listeners hear only a change of state, not every new cut.
        if (ellipsized != mIsEllipsized) {
            mIsEllipsized = ellipsized;
            for (EllipsizeListener listener : mEllipsizeListeners) {
                listener.ellipsizeStateChanged(this, ellipsized);
            }
        }
    }

    /**
     * Lays the text out with the view's own paint and line spacing at the given width, without
     * font padding; only the line count and line ends are used.
     */
    private Layout createWorkingLayout(String workingText, int width) {
        return new StaticLayout(workingText, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
    }
}

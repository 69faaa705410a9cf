/*
 * Makes a one-line TextView scroll its text endlessly by turning on marquee ellipsizing and
 * reporting focus at all times.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text view whose text keeps scrolling (marquee) even when it does not have focus,
 * such as the song title in the mini player.
 */
public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 makes the marquee repeat without end.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        // TextView runs its marquee only for a focused or selected view, so reporting focus here
        // keeps it scrolling without real focus.
        return true;
    }
}

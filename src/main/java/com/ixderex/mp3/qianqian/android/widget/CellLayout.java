/*
 * A plain FrameLayout that gives Workspace screens their own type; the one-argument constructor
 * passes a null attribute set so the view can be built in code.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One screen of a Workspace; the screen's content fills it.
 */
public class CellLayout extends FrameLayout {

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

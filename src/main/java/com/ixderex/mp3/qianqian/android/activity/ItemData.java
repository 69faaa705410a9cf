/*
 * Plain data holder whose public fields callers fill directly. A new instance has mNumber 0, so
 * callers set -1 themselves when no count is shown.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.graphics.drawable.Drawable;

/**
 * One row of a menu or grid list: the local home grid, the playlist chooser and the choice
 * dialogs. mType says what the row opens; mNumber is the count shown beside it, -1 for none.
 */
public class ItemData {
    public int mType;

    public long mId;

    public String mTitle;

    public String mHint;

    public Drawable mIcon;

    public int mNumber;
}

package com.ixderex.mp3.qianqian.android.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's ShadowTabActivity, whose getTabHost() is not the layout's tabhost. */
@Implements(TabActivity.class)
public class RealTabActivityShadow extends RealActivityGroupShadow {
}

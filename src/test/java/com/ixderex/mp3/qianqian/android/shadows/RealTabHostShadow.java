package com.ixderex.mp3.qianqian.android.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's ShadowTabHost, which only records tab specs instead of starting their content. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}

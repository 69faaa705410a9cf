package com.ixderex.mp3.qianqian.android.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's ShadowTabSpec, so that the real indicator and content strategies are built. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {
}

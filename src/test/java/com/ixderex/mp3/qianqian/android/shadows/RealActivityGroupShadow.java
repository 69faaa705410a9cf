package com.ixderex.mp3.qianqian.android.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces Robolectric's ShadowActivityGroup so that ActivityGroup runs its real code (LocalActivityManager). */
@Implements(ActivityGroup.class)
public class RealActivityGroupShadow extends ShadowActivity {
}

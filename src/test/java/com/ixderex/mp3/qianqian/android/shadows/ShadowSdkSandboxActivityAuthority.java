/*
 * Makes SdkSandboxActivityAuthority call every intent a non-sandbox one, so LocalActivityManager
 * can start child activities under Robolectric.
 */
package com.ixderex.mp3.qianqian.android.shadows;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * LocalActivityManager (ActivityGroup) launches children through ActivityThread.startActivityNow, which on
 * SDK 35 asks SdkSandboxActivityAuthority with ActivityThread.mSystemContext, left null by Robolectric.
 * No intent of the program is an SDK-sandbox intent.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Answering without reading the arguments means the null system context is never touched.
        return false;
    }
}

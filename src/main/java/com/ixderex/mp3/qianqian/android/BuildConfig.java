package com.ixderex.mp3.qianqian.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

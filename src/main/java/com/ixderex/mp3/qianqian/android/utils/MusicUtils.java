package com.ixderex.mp3.qianqian.android.utils;

public class MusicUtils {
    public static class ServiceToken {
    }
}

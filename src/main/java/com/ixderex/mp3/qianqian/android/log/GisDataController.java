package com.ixderex.mp3.qianqian.android.log;

/**
 * Holder of the location data sent with the statistics. MusicPlayService declares a field of this
 * type but never makes or calls one, so the class has no members.
 */
public class GisDataController {
}

/*
 * Requests a garbage collection when the native heap allocation, divided by 1024, reaches the
 * threshold.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.os.Debug;

public class OutOfMemoryHandler {
	public static final long TRESHOLD_HEAP_SIZE = 20400000;
	public static void gcIfAllocateOutOfHeapSize() {
	    long nativeHeapMemory = Debug.getNativeHeapAllocatedSize();
	    if (nativeHeapMemory / 1024 >= TRESHOLD_HEAP_SIZE) {        
	        handle();
	    }
	}
	public static void handle() {
        System.gc();
	}
}

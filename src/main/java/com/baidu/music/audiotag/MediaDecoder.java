/*
 * Passes a MusicFile to a native decoder from the "tag" library.
 */
package com.baidu.music.audiotag;

public class MediaDecoder {

	public final void decodeMusicFile(MusicFile mf) {
		decodeFile(mf);
	}

	public native void decodeFile(MusicFile mf);

	static {
		System.loadLibrary("tag");
	}
	
}

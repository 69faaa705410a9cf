/*
 * Holds one audio file's tags, location, size and media store id in public fields, with no logic
 * beyond a debug string.
 */
package com.baidu.music.audiotag;

public class MusicFile{
	
	public int dateAdded;
	public String path;
	public String title;
	public String album;
	public String artist;
	public int bitrate;
	public String imagePath;
	public String savepath;
	public long modifyTime;
	public String filename;
	public long size;
	public String directory;
	public long mediaStoreId;

	@Override
	public String toString() {
		// The string shows only path, tags, bitrate, image path and filename.
		return "MediaFile [path=" + path + 
				", title=" + title+ 
				", album=" + album+ 
				", artist=" + artist+
				", bitrate=" + bitrate + 
				", imagePath=" + imagePath + ", lyricPath=]"+"filename:"+filename;
	}
	
	
	
	
}

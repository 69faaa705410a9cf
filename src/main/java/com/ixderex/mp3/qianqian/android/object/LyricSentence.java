/*
 * Immutable text and start time, plus an end time that only classes in this package can change,
 * which Lyric does once after sorting.
 */
package com.ixderex.mp3.qianqian.android.object;

/**
 * One timed line of a lyric: its text and the span, in milliseconds, during which it is sung.
 */
public class LyricSentence {

	private final long mFromTime;
	private long mToTime;
	private final String mContent;

	public LyricSentence(long fromTime, long toTime, String content) {
		mFromTime = fromTime;
		mToTime = toTime;
		mContent = content;
	}

	public long getFromTime() {
		return mFromTime;
	}

	public long getToTime() {
		return mToTime;
	}

	void setToTime(long toTime) {
		mToTime = toTime;
	}

	public String getContent() {
		return mContent;
	}
}

/*
 * Holds the current lyric as three parallel lists, replaced as a whole by setInfo and searched by
 * seekTime. Index i of each list belongs to the same sentence, and the arrays are copied in the
 * order given. seekTime's binary search assumes the start times are in ascending order.
 */
package com.ixderex.mp3.qianqian.android.object;

import java.util.ArrayList;

/**
 * The lyric a screen or widget shows, as the play service hands it over: the sentences and, for
 * each, the time it starts and ends in milliseconds. The three lists are filled in place, so a
 * view that keeps a reference to them (LyricView) sees every new lyric.
 */
public class LyricDecodingInfo {

	public final ArrayList<String> mSentencesList = new ArrayList<String>();
	public final ArrayList<Long> mFromTimesList = new ArrayList<Long>();
	public final ArrayList<Long> mToTimesList = new ArrayList<Long>();

	/**
	 * Takes the lyric of the service. Returns false, and holds no lyric, when there is none
	 * (null or empty) or the three arrays do not line up.
	 */
	public boolean setInfo(String[] sentences, long[] fromTimes, long[] toTimes) {
		// Clearing first means a failed call also wipes the previous lyric, so a view holding the
		// lists goes blank.
		reset();
		if (sentences == null || fromTimes == null || toTimes == null || sentences.length == 0
				|| sentences.length != fromTimes.length || sentences.length != toTimes.length) {
			return false;
		}
		for (int i = 0; i < sentences.length; i++) {
			// A null sentence is stored as an empty string, so views can draw it without a null
			// check.
			mSentencesList.add(sentences[i] == null ? "" : sentences[i]);
			mFromTimesList.add(Long.valueOf(fromTimes[i]));
			mToTimesList.add(Long.valueOf(toTimes[i]));
		}
		return true;
	}

	public void reset() {
		mSentencesList.clear();
		mFromTimesList.clear();
		mToTimesList.clear();
	}

	public int getLines() {
		return mSentencesList.size();
	}

	/** The sentence at index, or null outside the lyric. */
	public String getSentence(int index) {
		if (index < 0 || index >= mSentencesList.size()) {
			return null;
		}
		return mSentencesList.get(index);
	}

	/**
	 * The index of the sentence to show at the playing position time: the last one that has
	 * begun, or the first one before the lyric begins. -1 when there is no lyric.
	 */
	public int seekTime(long time) {
		int lines = mFromTimesList.size();
		if (lines == 0) {
			return -1;
		}
		int low = 0;
		int high = lines - 1;
		// found starts at 0, which is what yields the first sentence when time is before every
		// start.
		int found = 0;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			// Example with starts 0, 3000 and 7000 and time 5000: mid 1 matches (found 1, low 2),
			// mid 2 is too late (high 1), so the answer is 1; a time equal to a start picks that
			// sentence.
			if (mFromTimesList.get(mid).longValue() <= time) {
				found = mid;
				low = mid + 1;
			} else {
				high = mid - 1;
			}
		}
		return found;
	}
}

/*
 * Immutable packet passed from the recording task to the recognizer task. First and last packets
 * carry empty data and only mark the bounds of a recording.
 */
package com.baidu.music.ui.search.voice;

/**
 * One packet of speech that the recording task hands to the recognizer task through
 * VoiceRecordActivity.pendingResults.
 */
class ShareData {

	/** The recording task that made the packet. */
	final Object owner;

	final byte[] data;

	/** The first packet of a recording (no data) and the last one. */
	final boolean first;

	/**
	 * The recognizer stops reading at this packet and judges the bytes it has counted.
	 */
	final boolean last;

	ShareData(Object owner, byte[] data, boolean first, boolean last) {
		this.owner = owner;
		this.data = data;
		this.first = first;
		this.last = last;
	}
}

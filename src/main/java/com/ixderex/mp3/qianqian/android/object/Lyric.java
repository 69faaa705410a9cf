/*
 * Turns an LRC file into a sorted list of timed sentences in three steps, run once from the
 * constructor. readFile loads the whole file into memory. decode picks the encoding from a byte
 * order mark or by trying strict UTF-8. parse splits the text into sentences, sorts them and gives
 * each an end time. The sentences, the offset and the init flag are fixed after construction; the
 * getters only read them, and nothing reads the file again.
 */
package com.ixderex.mp3.qianqian.android.object;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The lyric of one song, read from an LRC file.
 * <p>
 * Each line of the file starts with one or more time tags <code>[mm:ss.xx]</code> followed by the
 * text sung from that time; a line with several tags is sung several times. The tag
 * <code>[offset:n]</code> moves the whole lyric n milliseconds earlier (n &gt; 0) or later
 * (n &lt; 0). Other tags (<code>[ti:]</code>, <code>[ar:]</code>, ...) and untimed lines are
 * skipped. The sentences are sorted by time, and each one lasts until the next begins.
 */
public class Lyric {

	/** How long the last sentence lasts, since no following sentence ends it. */
	static final long LAST_SENTENCE_TIME = 10000;

	/**
	 * Matches one bracketed tag with no brackets inside; group 1 is the tag body, e.g. "01:02.50"
	 * from "[01:02.50]".
	 */
	private static final Pattern TAG = Pattern.compile("\\[([^\\[\\]]*)\\]");
	/**
	 * Minutes may have any number of digits, seconds one or two, and the optional fraction one to
	 * three digits after a dot or a colon, so "1:02" and "01:02:500" both match.
	 */
	private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?");
	/**
	 * The sign is optional and spaces around the colon are allowed, so "OFFSET: +500" matches.
	 */
	private static final Pattern OFFSET = Pattern.compile("offset\\s*:\\s*([+-]?\\d+)",
			Pattern.CASE_INSENSITIVE);

	private final long mAudioId;
	private final String mLyricPath;
	private final ArrayList<LyricSentence> mSentences = new ArrayList<LyricSentence>();
	private int mOffset;
	/**
	 * Set only when reading, decoding and parsing all finish without an IOException.
	 */
	private boolean mInitDone;

	/**
	 * Reads and parses the lyric file of a song. An empty path stands for "no lyric found"; like
	 * a file that cannot be read, it leaves the lyric not initialised.
	 *
	 * @param audioId the id of the song in the play queue
	 * @param lyricPath the LRC file, or null / "" when there is none
	 */
	public Lyric(long audioId, String lyricPath) {
		mAudioId = audioId;
		mLyricPath = lyricPath;
		if (lyricPath != null && lyricPath.length() > 0) {
			try {
				parse(decode(readFile(new File(lyricPath))));
				mInitDone = true;
			} catch (IOException e) {
				// A failure part way through could leave some sentences behind; clearing them
				// keeps getLines at 0 for a lyric that is not initialised.
				mSentences.clear();
			}
		}
	}

	public long getAudioId() {
		return mAudioId;
	}

	public String getLyricPath() {
		return mLyricPath;
	}

	/** True once the file has been read and parsed; it may still hold no sentence. */
	public boolean isInitDone() {
		return mInitDone;
	}

	public int getLines() {
		return mSentences.size();
	}

	public LyricSentence getSentence(int index) {
		if (index < 0 || index >= mSentences.size()) {
			return null;
		}
		return mSentences.get(index);
	}

	/**
	 * The milliseconds to add to every sentence time so that it matches the playing position:
	 * the negated <code>[offset:]</code> tag, 0 without one.
	 */
	public int getOffset() {
		return mOffset;
	}

	private void parse(String text) throws IOException {
		BufferedReader reader = new BufferedReader(new StringReader(text));
		String line;
		while ((line = reader.readLine()) != null) {
			ArrayList<Long> times = new ArrayList<Long>();
			Matcher tag = TAG.matcher(line);
			int end = 0;
			// Only the tags at the start of the line count; the text follows the last of them.
			while (tag.find() && line.substring(end, tag.start()).trim().length() == 0) {
				end = tag.end();
				String value = tag.group(1).trim();
				Matcher time = TIME.matcher(value);
				if (time.matches()) {
					times.add(Long.valueOf(toMillis(time)));
				} else {
					// A tag that is neither a time nor an offset, such as "ti:Song", is dropped,
					// but end still moves past it.
					Matcher offset = OFFSET.matcher(value);
					if (offset.matches()) {
						try {
							// A later offset tag overwrites an earlier one, and the plus sign is
							// removed before parsing; a value too large for an int lands in the
							// catch and resets the offset to 0.
							mOffset = -Integer.parseInt(offset.group(1).replace("+", ""));
						} catch (NumberFormatException e) {
							mOffset = 0;
						}
					}
				}
			}
			// A line with only an offset or other non-time tags yields no sentence because times
			// is empty, while a time tag with no text yields a sentence with empty content.
			String content = line.substring(end).trim();
			for (Long from : times) {
				// The end time is left at 0 here and set after sorting, since only then is the
				// next sentence known.
				mSentences.add(new LyricSentence(from.longValue(), 0, content));
			}
		}
		// A stable sort keeps the file order of sentences that share a time.
		Collections.sort(mSentences, new Comparator<LyricSentence>() {
			@Override
			public int compare(LyricSentence a, LyricSentence b) {
				// Explicit comparison rather than subtraction, so a difference too large for an
				// int cannot flip the sign.
				return a.getFromTime() < b.getFromTime() ? -1
						: (a.getFromTime() == b.getFromTime() ? 0 : 1);
			}
		});
		int count = mSentences.size();
		for (int i = 0; i < count; i++) {
			LyricSentence sentence = mSentences.get(i);
			if (i + 1 < count) {
				sentence.setToTime(mSentences.get(i + 1).getFromTime());
			} else {
				// For example, sentences starting at 1000, 5000 and 9000 ms end at 5000, 9000 and
				// 19000.
				sentence.setToTime(sentence.getFromTime() + LAST_SENTENCE_TIME);
			}
		}
	}

	/** mm:ss, mm:ss.x (tenths), mm:ss.xx (hundredths) or mm:ss.xxx (milliseconds). */
	private static long toMillis(Matcher time) {
		// Example: "01:02.5" gives (1*60+2)*1000 = 62000 plus 5*100 = 62500 ms; "01:02.50" also
		// gives 62500, and "01:02.005" gives 62005.
		long millis = (Long.parseLong(time.group(1)) * 60 + Long.parseLong(time.group(2))) * 1000;
		String fraction = time.group(3);
		if (fraction != null) {
			long value = Long.parseLong(fraction);
			if (fraction.length() == 1) {
				value *= 100;
			} else if (fraction.length() == 2) {
				value *= 10;
			}
			millis += value;
		}
		return millis;
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// The loop ends when read returns -1 at end of file; the whole file is held in memory
			// before decoding.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Closing in finally releases the file even when a read throws, and the exception
			// still reaches the constructor.
			in.close();
		}
	}

	/**
	 * LRC files come in UTF-8 or UTF-16 (marked by a byte order mark), UTF-8 without a mark, or
	 * the Chinese GBK code page. Bytes that are not valid UTF-8 are read as GBK.
	 */
	private static String decode(byte[] data) {
		int length = data.length;
		if (length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb
				&& (data[2] & 0xff) == 0xbf) {
			// Each mark's bytes are skipped so they never end up in the first sentence.
			return new String(data, 3, length - 3, Charset.forName("UTF-8"));
		}
		if (length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) {
			return new String(data, 2, length - 2, Charset.forName("UTF-16LE"));
		}
		if (length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) {
			return new String(data, 2, length - 2, Charset.forName("UTF-16BE"));
		}
		try {
			// REPORT makes the decoder throw on any invalid byte instead of replacing it, which is
			// what sends non-UTF-8 files to GBK; plain ASCII is valid UTF-8 and never reaches GBK.
			return Charset.forName("UTF-8").newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(data)).toString();
		} catch (CharacterCodingException e) {
			return new String(data, Charset.forName("GBK"));
		}
	}
}

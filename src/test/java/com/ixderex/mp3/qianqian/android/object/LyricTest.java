package com.ixderex.mp3.qianqian.android.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LyricTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void parsesGbkLrcIntoSortedTimedSentences() throws Exception {
        File lrc = tmp.newFile("song.lrc");
        String text = "[ti:标题]\r\n[offset:+500]\r\n[00:12.50][01:02.00]第一句\r\n[00:05.1]开始\r\n[00:30.00]\r\nno tag\r\n";
        FileOutputStream out = new FileOutputStream(lrc);
        out.write(text.getBytes("GBK"));
        out.close();

        Lyric lyric = new Lyric(7, lrc.getPath());
        assertTrue(lyric.isInitDone());
        assertEquals(7, lyric.getAudioId());
        assertEquals(-500, lyric.getOffset());
        long[] from = {5100, 12500, 30000, 62000};
        long[] to = {12500, 30000, 62000, 62000 + Lyric.LAST_SENTENCE_TIME};
        String[] content = {"开始", "第一句", "", "第一句"};
        assertEquals(4, lyric.getLines());
        for (int i = 0; i < 4; i++) {
            assertEquals(from[i], lyric.getSentence(i).getFromTime());
            assertEquals(to[i], lyric.getSentence(i).getToTime());
            assertEquals(content[i], lyric.getSentence(i).getContent());
        }

        // the screens' copy: the line shown at a playing position
        LyricDecodingInfo info = new LyricDecodingInfo();
        assertEquals(-1, info.seekTime(1000));
        assertTrue(info.setInfo(content, from, to));
        assertEquals(0, info.seekTime(1000));
        assertEquals(1, info.seekTime(12500));
        assertEquals(2, info.seekTime(61999));
        assertEquals(3, info.seekTime(999999));
        assertFalse(info.setInfo(content, from, new long[1]));
        assertEquals(0, info.getLines());

        Lyric none = new Lyric(8, "");
        assertFalse(none.isInitDone());
        assertEquals(0, none.getLines());
    }
}

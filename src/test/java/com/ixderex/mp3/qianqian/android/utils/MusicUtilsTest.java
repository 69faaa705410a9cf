package com.ixderex.mp3.qianqian.android.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicUtilsTest {

    @Test
    public void timeStringsAndSongNames() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("0:00", MusicUtils.makeTimeString(context, 0));
        assertEquals("3:05", MusicUtils.makeTimeString(context, 185));
        assertEquals("59:59", MusicUtils.makeTimeString(context, 3599));
        assertEquals("1:00:00", MusicUtils.makeTimeString(context, 3600));
        assertEquals("2:01:05", MusicUtils.makeTimeString(context, 7265));
        assertEquals("03:05", MusicUtils.makeTimeRadioString(context, 185));

        assertEquals("A-B-C", MusicUtils.buildSongName("A", "B", "C"));
        assertEquals("A_B-C", MusicUtils.buildSongName("A/B", "<unknown>", "C"));
        assertEquals("", MusicUtils.buildSongName(null, "", null));
    }
}

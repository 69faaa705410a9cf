package com.ixderex.mp3.qianqian.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilsTest {

    private static final String FOCUS = com.ixderex.mp3.qianqian.android.utils.Config.PATH_DATA_FOCUS;

    @Test
    public void cachedResponseIsReplacedReadAndCleared() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(FileUtils.loadString(context, FOCUS));
        FileUtils.writeToFile(context, "old".getBytes(), FOCUS);
        FileUtils.clearFile(context, FOCUS);
        FileUtils.writeToFile(context, "{\"pic\":[]}".getBytes(), FOCUS);
        assertEquals("{\"pic\":[]}", FileUtils.loadString(context, FOCUS));
        assertTrue(FileUtils.clearFile(context, FOCUS));
        assertNull(FileUtils.loadString(context, FOCUS));
    }

    @Test
    public void losslessFilesAreKnownByExtension() {
        assertTrue(FileUtils.isLosslessSupported("/sdcard/music/Song.FLAC"));
        assertTrue(FileUtils.isLosslessSupported("/sdcard/a.b/song.ape"));
        assertFalse(FileUtils.isLosslessSupported("/sdcard/music/song.mp3"));
        assertFalse(FileUtils.isLosslessSupported("/sdcard/flac.dir/song"));
        assertEquals("part", FilenameUtils.getExtension("/cache/x.mp3.part"));
        assertEquals("", FilenameUtils.getExtension("/cache.d/x"));
    }
}

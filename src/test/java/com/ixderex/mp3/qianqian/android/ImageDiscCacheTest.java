/*
 * Checks how TotalSizeMixedDiscCache places keys in subfolders and evicts files. The store helper
 * writes real bytes for a key and registers them, and the tests then check which files still
 * exist. With the limits used here, two 60-byte image files overflow the online folder, while 600
 * local bytes beside them stay.
 */
package com.ixderex.mp3.qianqian.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixderex.mp3.android.universalimageloader.cache.disc.naming.MusicImageFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.TotalSizeMixedDiscCache;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The image loader's disc cache as TingApplication sets it up: per-folder size limits, oldest out first. */
@RunWith(RobolectricTestRunner.class)
public class ImageDiscCacheTest {

    @Rule
    public final Launcher.Singletons singletons = new Launcher.Singletons();

    /**
     * The File that get returns is only a target path, so the helper creates the folder and writes
     * the bytes before put records them; the 5 ms pause gives each file a distinct age for
     * oldest-first eviction.
     */
    private static File store(TotalSizeMixedDiscCache cache, String key, int bytes) throws Exception {
        File file = cache.get(key);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        cache.put(key, file);
        Thread.sleep(5);
        return file;
    }

    @Test
    public void imageUrlsGoToTheOnlineFolderWhichDropsItsOldestFilePastTheLimit() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
        dir.mkdirs();
        TotalSizeMixedDiscCache cache = new TotalSizeMixedDiscCache(dir, new MusicImageFileNameGenerator(), 1000, 100);

        File first = store(cache, "http://img.example/a.jpg", 60);
        assertTrue(first.getPath().startsWith(new File(dir, "online").getPath()));
        File second = store(cache, "online-b", 60);
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals(new File(dir, "online/online-b"), second);
        assertTrue(store(cache, "local-c", 600).exists());
        assertNull(cache.get("content://other"));
    }

    @Test
    public void eachFolderEvictsOnlyItsOwnFilesAndSkipsFailedDownloads() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images2");
        dir.mkdirs();
        TotalSizeMixedDiscCache cache = new TotalSizeMixedDiscCache(dir, new MusicImageFileNameGenerator(), 1000, 100);
        File local = store(cache, "local-a", 600);
        // A key that is asked for but never written or put adds nothing, so it must not count as
        // the oldest online file.
        cache.get("http://img.example/never-written.jpg");
        File first = store(cache, "http://img.example/b.jpg", 60);
        File second = store(cache, "http://img.example/c.jpg", 60);
        assertTrue(local.exists());
        // The local folder's 600 bytes don't count against the online limit: only the two online
        // files compete, and the older one goes.
        assertFalse(first.exists());
        assertTrue(second.exists());
    }
}

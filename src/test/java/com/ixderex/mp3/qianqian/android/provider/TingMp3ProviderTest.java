/*
 * Checks how LocalController.loadingLocalData copies MediaStore audio rows and lossless files into
 * the app's musicInfo table, and how TingMp3DB then serves them. Each test fills TestMediaStore,
 * runs the scan, and queries the table through the content resolver. The scan has finished when
 * loadingLocalData returns, so results can be checked at once. Further checks cover the size and
 * folder filters, a rescan after the store changes, and playlist membership, order and deletion.
 */
package com.ixderex.mp3.qianqian.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.utils.EnvironmentUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TingMp3ProviderTest {

    @Rule
    public final Launcher.Singletons singletons = new Launcher.Singletons();

    private Application app;
    private ContentResolver resolver;
    private LocalController controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // TestMediaStore is installed before any song is added or scanned.
        TestMediaStore.install();
        controller = new LocalController(app);
    }

    /**
     * Reads one column of every remaining row as strings, then closes the cursor, so each call
     * needs a fresh cursor.
     */
    private List<String> column(Cursor c, int index) {
        List<String> values = new ArrayList<String>();
        while (c.moveToNext()) {
            values.add(c.getString(index));
        }
        c.close();
        return values;
    }

    private List<String> library(String col) {
        // No sort order is passed, so the order the tests check is the provider's default.
        return column(resolver.query(TingMp3DB.MusicInfoColumns.getContentUri(), new String[] { col }, null, null, null), 0);
    }

    @Test
    public void scanCopiesTheMediaStoreWithPinyinKeysAndTheFiltersDropSongs() {
        long qingtian = TestMediaStore.addSong("/sdcard/music/qt.mp3", "晴天", "周杰伦", "叶惠美", 4000000, 100);
        TestMediaStore.addSong("/sdcard/other/b.mp3", "Banana", "B", "BB", 3000000, 101);
        TestMediaStore.addSong("/sdcard/music/a.mp3", "apple", "A", "AA", 3000000, 102);
        TestMediaStore.addSong("/sdcard/music/s.mp3", "short", "S", "SS", 100000, 103);

        controller.loadingLocalData();

        // loadingLocalData has finished the scan when it returns, and the scan-finish broadcast is
        // the last one sent.
        assertFalse(controller.isLoadingData());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.ixderex.mp3.android.ACTION_SCAN_FINISH", sent.get(sent.size() - 1).getAction());
        // the library lists by title_key, which spells Chinese in pinyin and ignores case
        assertEquals(Arrays.asList("apple", "Banana", "晴天", "short"), library("title"));
        assertEquals(Arrays.asList("apple", "banana", "qingtian", "short"), library("title_key"));
        assertEquals(Arrays.asList("a", "b", "q", "s"), library("title_letter"));
        // The qingtian row stores its folder rather than its full path as save_path. It also keeps
        // the MediaStore row id as mediastore_id and 0 in is_lossless for an mp3.
        Cursor c = resolver.query(TingMp3DB.MusicInfoColumns.getContentUri(),
                new String[] { "save_path", "mediastore_id", "is_lossless" }, "title_key=?",
                new String[] { "qingtian" }, null);
        c.moveToFirst();
        assertEquals("/sdcard/music", c.getString(0));
        assertEquals(qingtian, c.getLong(1));
        assertEquals(0, c.getInt(2));
        c.close();

        // the default size filter (500 KB) drops the short song, a folder filter drops its songs
        assertEquals(3, controller.getLocalMusicCount());
        // The short song's 100000 bytes fall under the 512000-byte bound, which leaves 3 songs
        // counted.
        assertEquals(2, controller.getNumOfFile());
        // Filtering /sdcard/other drops Banana, so the count falls from 3 to 2. The expected where
        // clause joins both conditions, with the folder list quoted as SQL.
        PreferencesController.getPreferences(app).setFilterPaths(new ArrayList<String>(Arrays.asList("/sdcard/other")));
        assertEquals(2, controller.getLocalMusicCount());
        assertEquals("_size >= 512000  AND save_path NOT IN ('/sdcard/other') ", TingMp3DB.filterSizeAndDirs(app));
    }

    @Test
    public void rescanDropsRemovedSongsAddsNewOnesAndKeepsLosslessFiles() throws Exception {
        long gone = TestMediaStore.addSong("/sdcard/music/a.mp3", "a", "A", "AA", 3000000, 100);
        TestMediaStore.addSong("/sdcard/music/b.mp3", "b", "B", "BB", 3000000, 101);
        // An empty .flac under a "live" subfolder of the lossless directory is enough for the
        // folder scan, which does not use the MediaStore.
        File flac = new File(EnvironmentUtilities.getTingLosslessMusicDirectory(), "live/c.flac");
        flac.getParentFile().mkdirs();
        new FileOutputStream(flac).close();
        controller.loadingLocalData();
        assertEquals(Arrays.asList("a", "b", "c"), library("title"));

        // Deleting a's MediaStore row and adding d between scans shows the rescan mirroring the
        // store: a goes, d arrives, and c, which has no store row, stays.
        resolver.delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, gone), null, null);
        TestMediaStore.addSong("/sdcard/music/d.mp3", "d", "D", "DD", 3000000, 200);
        controller.loadingLocalData();

        assertEquals(Arrays.asList("b", "c", "d"), library("title"));
        // a lossless file found by the folder scan: named after the file, album after its folder
        Cursor c = resolver.query(TingMp3DB.MusicInfoColumns.getContentUri(),
                new String[] { "album", "mediastore_id", "is_lossless" }, "title=?", new String[] { "c" }, null);
        c.moveToFirst();
        assertEquals("live", c.getString(0));
        assertEquals(-1, c.getLong(1));
        assertEquals(1, c.getInt(2));
        c.close();
    }

    @Test
    public void playlistMembersKeepTheirOrderAndFollowDeletes() {
        for (int i = 1; i <= 3; i++) {
            TestMediaStore.addSong("/sdcard/music/" + i + ".mp3", "s" + i, "A", "AA", 3000000, 100 + i);
        }
        controller.loadingLocalData();
        ContentValues values = new ContentValues();
        values.put("name", "Road");
        // The playlist id is parsed from the URI the insert returns.
        long list = ContentUris.parseId(resolver.insert(TingMp3DB.PlaylistColumns.getContentUri(), values));
        controller.addToPlaylist(app, new long[] { 1, 2, 3 }, list);
        // Adding song 2 again leaves three members in an unchanged order, as the next check shows.
        controller.addToPlaylist(app, new long[] { 2 }, list);
        String[] cols = new String[] { "_id", "music_id", "play_order" };
        // newest first
        assertEquals(Arrays.asList("3", "2", "1"), column(controller.getPlaylistTracksCursor(null, cols, list), 1));

        // Positions count from the oldest member. Song 1, added first, moves from position 0 to 2
        // and the others shift down, so the newest-first listing becomes 1, 3, 2.
        TingMp3DB.PlaylistMemberColumns.moveItem(resolver, list, 0, 2);
        assertEquals(Arrays.asList("1", "3", "2"), column(controller.getPlaylistTracksCursor(null, cols, list), 1));

        // Deleting id 3 through the controller also takes it out of the playlist.
        controller.delete(3);
        assertEquals(Arrays.asList("1", "2"), column(controller.getPlaylistTracksCursor(null, cols, list), 1));
        // After deletePlaylist the member count is 0, and looking up "Road" by name gives -1.
        controller.deletePlaylist(list);
        assertEquals(0, controller.getSongNumOfPlaylist(list));
        assertEquals(-1, controller.idForplaylist("Road"));
    }
}

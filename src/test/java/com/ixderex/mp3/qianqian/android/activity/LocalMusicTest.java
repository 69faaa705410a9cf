/*
 * Robolectric tests of the local music tab, run against a seeded library of three songs. setUp
 * mounts external storage, installs TestMediaStore and writes three empty files under music/. It
 * registers each file with ShadowMediaPlayer and the media store, loads the library through
 * LocalController, binds the play service and makes AsyncTasks run inline. Each test opens
 * LocalMainActivity through startLocalTab, moves between screens by clicking the home grid, and
 * finds each opened screen in the tab's LocalActivityManager by its tag. titles() reads a list's
 * rows straight from its cursor, and the tests also check the controller, the media store, the
 * files and the play queue.
 */
package com.ixderex.mp3.qianqian.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.provider.TestMediaStore;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The local tab: browse the scanned library, local playlists, deleting songs and ringtones. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {

    /**
     * JUnit applies this rule around each test of the class.
     */
    @Rule
    public final Launcher.Singletons singletons = new Launcher.Singletons();

    private Application app;
    private LocalController controller;
    /**
     * files[i] is the empty file written for songs[i] in setUp, kept so tests can read its path or
     * check that it was deleted.
     */
    private File[] files = new File[3];
    /**
     * The media store ids of the same songs, used to build content URIs; the play queue, the
     * detail screen and LocalController refer to these songs as 1, 2 and 3 instead, in the order
     * they were added.
     */
    private long[] mediaIds = new long[3];
    /**
     * Kept so a test can pause and resume the tab later; after that the playlist test expects the
     * new list on the grid.
     */
    private ActivityController<LocalMainActivity> mainController;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set first, before any file is written under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestMediaStore.install();
        // Each pair is a title and an artist, and the album becomes the artist plus " album", so
        // the three songs give three singers and three albums; a lowercase, a capitalised and a
        // Chinese title let the first test check the sort order.
        String[][] songs = { { "apple", "A" }, { "Banana", "B" }, { "晴天", "周杰伦" } };
        for (int i = 0; i < songs.length; i++) {
            files[i] = new File(Environment.getExternalStorageDirectory(), "music/" + i + ".mp3");
            files[i].getParentFile().mkdirs();
            // Opening and closing the stream leaves an empty file on disk, which the folder screen
            // and the deletion check rely on.
            new FileOutputStream(files[i]).close();
            // ShadowMediaPlayer needs info for every data source it is given; this gives each path
            // a 200000 ms duration and no preparation delay, so the song can be played.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[i].getPath()),
                    new ShadowMediaPlayer.MediaInfo(200000, 0));
            mediaIds[i] = TestMediaStore.addSong(files[i].getPath(), songs[i][0], songs[i][1], songs[i][1] + " album",
                    3000000, 100 + i);
        }
        controller = new LocalController(app);
        // Runs after all three songs are in the store, so the grid counts in the first test
        // include them; the cherry test calls it again after adding a fourth song.
        controller.loadingLocalData();
        Launcher.bindPlayService();
        // From here on an AsyncTask runs on the calling thread, so a load it does is finished by
        // the time the call that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Builds the tab through its whole start lifecycle and keeps its controller in mainController.
     */
    private LocalMainActivity startLocalTab() {
        mainController = Robolectric.buildActivity(LocalMainActivity.class).setup();
        LocalMainActivity main = mainController.get();
        // the tab host binds the play service for its screens
        MusicUtils.bindToService(main, null);
        // Drains the main looper so work posted by the tab and by the binding has run before the
        // test looks at views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Returns the title of each row of the list's cursor, in cursor order; a list with header
     * views hands out a HeaderViewListAdapter, so the CursorAdapter inside is unwrapped first, and
     * any other adapter type fails the cast. An empty cursor gives an empty list.
     */
    private static List<String> titles(ListAdapter adapter) {
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        Cursor c = ((CursorAdapter) adapter).getCursor();
        List<String> titles = new ArrayList<String>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            titles.add(c.getString(c.getColumnIndexOrThrow("title")));
        }
        return titles;
    }

    @Test
    public void homeGridOpensAllSongsInPinyinOrderAndASingersSongs() {
        LocalMainActivity main = startLocalTab();
        GridView grid = (GridView) main.findViewById(R.id.local_home_gridview);
        // all songs, singers, albums, folders, downloaded, recently played, recently added
        int[] counts = { 3, 3, 3, 1, 0, 0, 3 };
        // Checks the number on each entry against counts: all three songs share one folder and
        // nothing is downloaded or played yet, so those entries read 1, 0 and 0.
        for (int i = 0; i < counts.length; i++) {
            assertEquals(counts[i], ((ItemData) grid.getAdapter().getItem(i)).mNumber);
        }

        // Entry 0 opens all songs; the idle lets the child screen be created before it is looked
        // up by its tag.
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AllSongListActivity all = (AllSongListActivity) main.getLocalActivityManager().getActivity("allsongs");
        ListView list = (ListView) all.findViewById(R.id.offline_local_list);
        // Case does not split the Latin titles, so apple comes before Banana, and the Chinese
        // title comes last.
        assertEquals(Arrays.asList("apple", "Banana", "晴天"), titles(list.getAdapter()));

        // Returns true because it stepped back from all songs to the home grid.
        assertTrue(main.gotoPreviouLevel());
        grid.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        LocalArtistActivity singers = (LocalArtistActivity) main.getLocalActivityManager().getActivity("artist");
        assertEquals(3, singers.getListAdapter().getCount());
        // Row 2 of the singers list is 周杰伦, whose only song is 晴天.
        singers.getListView().performItemClick(null, 2, 0);
        LocalSongItemActivity songs = (LocalSongItemActivity) main.getLocalActivityManager()
                .getActivity("artistsonglist");
        assertEquals(Arrays.asList("晴天"), titles(songs.getListAdapter()));

        // the other entries open their screens
        String[] screens = { "album", "files", "download", "recentplay", "recentadd" };
        for (int i = 0; i < screens.length; i++) {
            // Steps back until no level is left, so each entry is clicked from the home grid;
            // entry i + 2 skips all songs and singers.
            while (main.gotoPreviouLevel()) {
            }
            grid.performItemClick(null, i + 2, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.getLocalActivityManager().getActivity(screens[i]) != null);
        }
    }

    @Test
    public void filteringAFolderKeepsTheFoldersFilteredBefore() {
        // A folder filtered before the tab opens; the test checks that it survives the new filter.
        PreferencesController prefs = PreferencesController.getPreferences(app);
        prefs.setFilterPaths(new ArrayList<String>(Arrays.asList("/old")));
        LocalMainActivity main = startLocalTab();
        ((GridView) main.findViewById(R.id.local_home_gridview)).performItemClick(null, 3, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((LocalFilesActivity) main.getLocalActivityManager().getActivity("files")).getListView();
        // Row 0 is the only folder, music/; its filter control opens a confirm dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.local_list_filter_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_save).performClick();
        // The new folder is appended after the earlier one instead of replacing the list.
        assertEquals(Arrays.asList("/old", files[0].getParent()), prefs.getFilterPaths());
    }

    @Test
    public void newPlaylistGetsTwoSongsPlaysAndIsRenamedAndDeleted() throws Exception {
        LocalMainActivity main = startLocalTab();
        GridView grid = (GridView) main.findViewById(R.id.local_home_gridview);
        // The last grid entry creates a new list and opens a name dialog.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Dialog create = ShadowDialog.getLatestDialog();
        EditText name = (EditText) create.findViewById(R.id.create_playlist);
        // the first list is made with the database
        assertEquals("播放列表2", name.getText().toString());
        name.setText("Road");
        create.findViewById(R.id.create_playlist_save).performClick();

        // Saving starts the song picker; Robolectric records started activities without launching
        // them, so the test builds the picker from the recorded intent.
        LocalAddToPlaylistActivity pick = Robolectric.buildActivity(LocalAddToPlaylistActivity.class,
                shadowOf((Activity) main).getNextStartedActivity()).setup().get();
        ListView songs = (ListView) pick.findViewById(R.id.add_to_playlist_list);
        // Positions 0 and 2 pick apple and 晴天, and Banana is left out.
        songs.performItemClick(null, 0, 0);
        songs.performItemClick(null, 2, 0);
        pick.findViewById(R.id.add_to_playlist_confirm).performClick();
        assertTrue(pick.isFinishing());
        long id = controller.idForplaylist("Road");
        assertEquals(2, controller.getSongNumOfPlaylist(id));

        // back on the tab the new list is on the grid, before the "new list" entry
        mainController.pause().resume();
        // The last entry stays the new-list one, so Road is the entry just before it.
        int road = grid.getAdapter().getCount() - 2;
        assertEquals("Road", ((ItemData) grid.getAdapter().getItem(road)).mTitle);
        grid.performItemClick(null, road, 0);
        shadowOf(Looper.getMainLooper()).idle();
        LocalPlaylistSongsActivity list = (LocalPlaylistSongsActivity) main.getLocalActivityManager()
                .getActivity("playlist");
        // newest first
        assertEquals(Arrays.asList("晴天", "apple"), titles(list.getListAdapter()));
        // Row 1 of the newest-first list is apple; tapping it queues the whole list, 晴天 then apple
        // as ids 3 and 1, and starts at index 1.
        list.getListAdapter().getView(1, null, list.getListView()).findViewById(R.id.playlist_item_container)
                .performClick();
        assertArrayEquals(new long[] { 3, 1 }, MusicUtils.sService.getQueue());
        assertEquals(1, MusicUtils.sService.getQueuePosition());

        // the menu of the tab renames and deletes the open list
        main.renamePlaylist();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_playlist)).setText("Trip");
        rename.findViewById(R.id.rename_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Renaming keeps the id, and once the looper has run the open screen's title bar shows the
        // new name.
        assertEquals(id, controller.idForplaylist("Trip"));
        assertEquals("Trip", ((TextView) list.findViewById(R.id.title_bar_title)).getText().toString());

        main.deletePlaylist();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_save).performClick();
        // idForplaylist gives -1 for a name with no list, and the deleted list's song count drops
        // to 0.
        assertEquals(-1, controller.idForplaylist("Trip"));
        assertEquals(0, controller.getSongNumOfPlaylist(id));
        // Deleting the open list leaves the playlist level.
        assertFalse(main.isPlaylistLevel());
        // Back on the grid, the entry before new-list is again the list the database made, 播放列表1.
        assertEquals("播放列表1", ((ItemData) grid.getAdapter().getItem(grid.getAdapter().getCount() - 2)).mTitle);
    }

    @Test
    public void batchDeleteRemovesASongEverywhereAnotherShowsItsDetailsAndBecomesTheRingtone() throws Exception {
        LocalMainActivity main = startLocalTab();
        // Queues ids 1, 2 and 3 from index 0, so the test can later see the deleted song leave the
        // queue.
        MusicUtils.playAllLocal(main, new long[] { 1, 2, 3 }, 0, false);
        LocalEditActivity edit = Robolectric.buildActivity(LocalEditActivity.class,
                new Intent(app, LocalEditActivity.class).putExtra("edit_from", 0)).setup().get();
        ListView list = (ListView) edit.findViewById(R.id.local_edit_list);
        // Selects row 1, Banana, which is then deleted once the dialog is confirmed.
        list.performItemClick(null, 1, 0);
        edit.findViewById(R.id.local_edit_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_save).performClick();

        // The deletion reaches the editor's list, the controller's count, the media store row, the
        // file on disk and the play queue.
        assertEquals(Arrays.asList("apple", "晴天"), titles(list.getAdapter()));
        assertEquals(2, controller.getLocalMusicCount());
        Cursor media = app.getContentResolver().query(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaIds[1]), null, null, null, null);
        assertEquals(0, media.getCount());
        media.close();
        assertFalse(files[1].exists());
        assertArrayEquals(new long[] { 1, 3 }, MusicUtils.sService.getQueue());

        LocalDetailActivity details = Robolectric.buildActivity(LocalDetailActivity.class,
                new Intent(app, LocalDetailActivity.class).putExtra("track_id", 3L)).setup().get();
        assertEquals("歌名: 晴天", ((TextView) details.findViewById(R.id.local_trackname_info)).getText().toString());
        assertEquals("路径: " + files[2].getPath(), ((TextView) details.findViewById(R.id.local_file_path)).getText().toString());

        // Takes id 3, but the ringtone setting stores the media store URI built from mediaIds[2],
        // and that media store row gets is_ringtone 1.
        controller.setRingtoneFromLocal(3);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaIds[2]).toString(),
                Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        media = app.getContentResolver().query(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                mediaIds[2]), new String[] { "is_ringtone" }, null, null, null);
        media.moveToFirst();
        assertEquals(1, media.getInt(0));
        media.close();
    }

    @Test
    public void aSingersFirstSongRowPlaysThatSong() throws Exception {
        // A fourth song, cherry, by singer A, so A has two songs; it is added before the tab
        // opens, and the library is loaded again.
        File cherry = new File(Environment.getExternalStorageDirectory(), "music/3.mp3");
        new FileOutputStream(cherry).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cherry.getPath()),
                new ShadowMediaPlayer.MediaInfo(200000, 0));
        TestMediaStore.addSong(cherry.getPath(), "cherry", "A", "A album", 3000000, 103);
        controller.loadingLocalData();
        LocalMainActivity main = startLocalTab();
        GridView grid = (GridView) main.findViewById(R.id.local_home_gridview);
        grid.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        LocalArtistActivity singers = (LocalArtistActivity) main.getLocalActivityManager().getActivity("artist");
        // Row 0 of the singers list is A.
        singers.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        LocalSongItemActivity songs = (LocalSongItemActivity) main.getLocalActivityManager()
                .getActivity("artistsonglist");
        // row 0 is the header
        songs.getListView().performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the first song row plays apple.
        assertEquals("apple", MusicUtils.sService.getAudioName());
        // titles() walks the list's cursor, so the rows are checked after the tap
        assertEquals(Arrays.asList("apple", "cherry"), titles(songs.getListAdapter()));
    }

    @Test
    public void theClickEndingALongPressLeavesTheRowMenuOpen() {
        LocalMainActivity main = startLocalTab();
        GridView grid = (GridView) main.findViewById(R.id.local_home_gridview);
        // Entry 6 of the grid is recently added.
        grid.performItemClick(null, 6, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((LocalRecentAddActivity) main.getLocalActivityManager().getActivity("recentadd"))
                .getListView();
        // Robolectric does not lay out views by itself; measuring and laying out at 480x800
        // creates the row views that getChildAt returns.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // the first song row, below the header
        View row = list.getChildAt(list.getHeaderViewsCount());
        View name = row.findViewById(R.id.local_list_item_name_container);
        // A long press followed by the click that ends it; the row menu must still be open after
        // both.
        name.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        name.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row.findViewById(R.id.local_list_click_menu).getVisibility());
    }
}

/*
 * Robolectric tests of my music for a signed-in user, run against the test server. signInAndOpen
 * stores what the server's signIn returns for demo with setUserBduss, opens MyTingActivity and
 * waits until the home page shows demo's nickname. Screens are stacked in a FrameLayout whose
 * child 0 is read by level(), and each wait checks the level's type and its row count through
 * rows(). Actions go through clicks, a context item or the activity's callbacks. Results are
 * checked both in toasts and in the server's favourite songs for demo.
 */
package com.ixderex.mp3.qianqian.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** My music shows the signed-in user's favourites; a song added from an album shows up in them. */
@RunWith(RobolectricTestRunner.class)
public class MyTingTest {

    /**
     * JUnit applies this rule around each test; server.get() gives the test server whose state the
     * tests read.
     */
    @Rule
    public final Launcher.Server server = new Launcher.Server();

    private MyTingActivity mMyTing;
    private FrameLayout mLevels;

    /**
     * The screen on show; the tests take it to be the first child of the level container.
     */
    private View level() {
        return mLevels.getChildAt(0);
    }

    private static int rows(ListView list) {
        // Counts data rows only: with 1 header, 2 songs and no footer the adapter holds 3 and this
        // gives 2. It gives -1 before any adapter is set, so a wait for a row count can't pass
        // early.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount();
    }

    /** Signs in as demo and opens my music on its home page. */
    private void signInAndOpen() {
        PreferencesController.getPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .setUserBduss(server.get().signIn("demo"));
        mMyTing = Robolectric.buildActivity(MyTingActivity.class).setup().get();
        mLevels = (FrameLayout) mMyTing.findViewById(R.id.myting_content_container);
        // Waits for demo's nickname, so each test starts from a loaded home page.
        Launcher.waitFor(() -> "演示用户".equals(((TextView) mMyTing.findViewById(R.id.myting_homepage_nickname))
                .getText().toString()), 20000);
    }

    @Test
    public void favouritesOfTheUserAndASongAddedFromAnAlbum() {
        signInAndOpen();

        mMyTing.findViewById(R.id.myting_homepage_fav_song).performClick();
        // demo starts with two favourite songs.
        Launcher.waitFor(() -> level() instanceof MyTingSongAlbumListView
                && rows((ListView) level().findViewById(R.id.myting_song_list)) == 2, 20000);

        // albums tab, first album (Harbor Lights: 1004 not yet a favourite, 1005 one)
        level().findViewById(R.id.myting_head_artist_albums).performClick();
        final ListView albums = (ListView) level().findViewById(R.id.myting_album_list);
        Launcher.waitFor(() -> rows(albums) > 0, 20000);
        // Passes the row view as the clicked view, as a real tap would; position 0 is the first
        // album.
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        Launcher.waitFor(() -> level() instanceof MyTingAlbumDetail
                && rows((ListView) level().findViewById(R.id.myting_album_song_list)) == 2, 20000);

        final ListView songs = (ListView) level().findViewById(R.id.myting_album_song_list);
        // Menu item 3, with its menu info pointing at the first song row after the headers, as a
        // long press on that row would give; the activity answers it with the add favourite toast.
        RoboMenuItem fav = new RoboMenuItem(3) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(songs, songs.getHeaderViewsCount(), 0);
            }
        };
        mMyTing.onContextItemSelected(fav);
        Launcher.waitFor(() -> mMyTing.getString(R.string.add_fav).equals(ShadowToast.getTextOfLatestToast()), 20000);
        // The server now holds three favourites for demo.
        assertEquals(3, server.get().favouriteSongs("demo").size());
        assertTrue(server.get().favouriteSongs("demo").containsAll(Arrays.asList(1004L, 1005L, 1001L)));

        // back on the favourites, the songs tab loads them again
        assertTrue(mMyTing.gotoPreviouLevel());
        // The songs tab loads again from the server and now shows three rows.
        level().findViewById(R.id.myting_head_artist_songs).performClick();
        Launcher.waitFor(() -> rows((ListView) level().findViewById(R.id.myting_song_list)) == 3, 20000);
    }

    @Test
    public void favouriteAlbumsListShowsTheUsersAlbums() {
        signInAndOpen();
        BaiduMp3MusicFile count = new BaiduMp3MusicFile();
        count.mId_1 = 1; // the home page passes the favourite album count
        mMyTing.onFavAlbumsList(count);
        // demo's favourite albums on the server give two rows.
        Launcher.waitFor(() -> level() instanceof MyTingAlbumListView
                && rows((ListView) level().findViewById(R.id.myting_list)) == 2, 20000);
        final View list = level();
        ListView albums = (ListView) list.findViewById(R.id.myting_list);
        assertEquals("Harbor Lights", ((BaiduMp3MusicFile) albums.getItemAtPosition(0)).mTrackName);
        assertEquals("Chill", ((BaiduMp3MusicFile) albums.getItemAtPosition(1)).mTrackName);

        // an album opens, and Back shows the same list again
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        Launcher.waitFor(() -> level() instanceof MyTingAlbumDetail, 20000);
        assertTrue(mMyTing.gotoPreviouLevel());
        // Back shows the same view instance, not a rebuilt list.
        assertTrue(level() == list);
    }

    @Test
    public void favouriteSongsListCancelsOneSongAfterAnother() {
        signInAndOpen();
        BaiduMp3MusicFile count = new BaiduMp3MusicFile();
        count.mId_1 = 2; // the home page passes the favourite song count
        mMyTing.onFavSongsList(count);
        Launcher.waitFor(() -> level() instanceof MyTingSongListView
                && rows((ListView) level().findViewById(R.id.myting_list)) == 2, 20000);

        // the first row's cancel-favourite button twice: 晨光, then 海边的信 that moved up
        ListView songs = (ListView) level().findViewById(R.id.myting_list);
        // Each tap cancels the song in the first row; the list drops it, so the next song moves
        // into row 0.
        songs.getChildAt(0).findViewById(R.id.local_list_play).performClick();
        Launcher.waitFor(() -> "取消收藏 晨光 成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // Waits until the list has redrawn with one row before tapping again, so the second tap
        // reaches the song that moved up.
        Launcher.waitFor(() -> songs.getChildCount() == 1, 20000);
        songs.getChildAt(0).findViewById(R.id.local_list_play).performClick();
        Launcher.waitFor(() -> server.get().favouriteSongs("demo").isEmpty(), 20000);
        Launcher.waitFor(() -> "取消收藏 海边的信 成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // Nothing is left, either on the server or in the list.
        assertEquals(0, rows(songs));
    }

    @Test
    public void customListCancelsOneFavouriteAfterAnother() {
        signInAndOpen();
        BaiduMp3MusicFile list = new BaiduMp3MusicFile();
        list.mId_1 = 1; // demo's list 我的收藏: 1001 (a favourite), 1004, 1008
        list.mTrackName = "我的收藏";
        list.mSongVersion = "3";
        // Opens the custom list described by these fields directly, without clicking through the
        // home page.
        mMyTing.onCustomSongListItem(list);
        Launcher.waitFor(() -> level() instanceof MyTingCustomListDetailView
                && rows((ListView) level().findViewById(R.id.myting_list)) == 3, 20000);

        // the row's cancel-favourite button: 晨光 succeeds, Harbor Lights is no favourite
        ListView songs = (ListView) level().findViewById(R.id.myting_list);
        // Row 0 is 晨光; cancelling it succeeds and leaves 1005 as demo's only favourite.
        songs.getChildAt(0).findViewById(R.id.menu_txt_fav).performClick();
        Launcher.waitFor(() -> "取消收藏 晨光 成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(Arrays.asList(1005L), server.get().favouriteSongs("demo"));
        // Row 1 is Harbor Lights, which is not a favourite, so the cancel fails; the custom list
        // keeps all its rows either way.
        songs.getChildAt(1).findViewById(R.id.menu_txt_fav).performClick();
        Launcher.waitFor(() -> "取消收藏 Harbor Lights 失败".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(3, rows(songs));
    }
}

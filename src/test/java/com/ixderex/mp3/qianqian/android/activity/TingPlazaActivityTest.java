/*
 * Exercises the online plaza through MainActivity. openPlaza taps the online tab and waits until
 * the hosted activity is a TingPlazaActivity. From then on every check goes through
 * plaza.mLevelData.mContentView, which is swapped as the plaza moves between levels: home, album,
 * singer, vote and charts. Server data loads asynchronously, so each step polls with
 * Launcher.waitFor. Tests check both the rows shown and the requests the server recorded. The
 * static helpers rowTexts, focusCard, row and clickRow are also used by SearchActivityTest.
 */
package com.ixderex.mp3.qianqian.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.business.xml.type.FocusItemData;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.MediaEnv;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayService;
import com.ixderex.mp3.qianqian.android.service.MusicPlayService;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.widget.Workspace;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The online plaza against the stand-in server, opened from the main screen's online tab. */
@RunWith(RobolectricTestRunner.class)
public class TingPlazaActivityTest {

    @Rule
    public final Launcher.Server server = new Launcher.Server();

    @Before
    public void setUp() throws Exception {
        // The plaza and the vote test's player both need the play service, so it is bound before
        // MainActivity is launched.
        Launcher.bindPlayService();
    }

    static TingPlazaActivity openPlaza() throws Exception {
        MainActivity main = Launcher.launchToMain(null);
        main.findViewById(R.id.tab_online_music).performClick();
        // The tab switch is asynchronous, so the hosted activity is polled for up to 5000 ms
        // before the cast below.
        Launcher.waitFor(() -> main.getCurrentActivity() instanceof TingPlazaActivity, 5000);
        return (TingPlazaActivity) main.getCurrentActivity();
    }

    /** The bubble of the focus card that carries the focus item of the given type. */
    static View focusCard(TingPlazaActivity plaza, int type) {
        // The focus cards are the children of the Workspace on the home level, so this works only
        // while the home view is current.
        Workspace cards = (Workspace) plaza.mLevelData.mContentView.findViewById(R.id.workspace);
        // The first card's bubble gains its FocusItemData tag only once the focus data has loaded,
        // so this waits for that before scanning.
        Launcher.waitFor(() -> cards.getChildAt(0).findViewById(R.id.bubble).getTag() != null, 20000);
        for (int i = 0; i < cards.getChildCount(); i++) {
            View bubble = cards.getChildAt(i).findViewById(R.id.bubble);
            // Cards with no tag yet are skipped. The first card whose mType matches wins, for
            // example type 2 for the album card used below.
            if (bubble.getTag() != null && ((FocusItemData) bubble.getTag()).mType == type) {
                return bubble;
            }
        }
        throw new AssertionError("no focus card of type " + type);
    }

    /** The texts of one view id in the rows the list shows. */
    static List<String> rowTexts(ListView list, int id) {
        // An unlaid-out ListView has no child rows, so it is measured and laid out at 480 by 4000
        // px. Only rows that fit in those 4000 px are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(id);
            // Rows without a view of that id, such as header rows, are left out, so list indices
            // may not match adapter positions.
            if (t != null) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void homeShowsFocusPicturesAndSectionTextsAndAnAlbumPageListsItsSongs() throws Exception {
        TingPlazaActivity plaza = openPlaza();
        ListView menu = (ListView) plaza.mLevelData.mContentView.findViewById(R.id.ting_plaza_list);
        // the server's section text replaces the local menu's own for the singers row
        int singersRow = rowTexts(menu, R.id.tp_home_item_title).indexOf("歌手");
        // Waits until the tips text differs from the local menu's default, which proves the
        // server's section text was applied.
        Launcher.waitFor(() -> !"人气歌手一网打尽".equals(rowTexts(menu, R.id.tp_home_item_tips).get(singersRow)), 20000);

        View album = focusCard(plaza, 2);
        // Type 2 is the card whose description names the new album; clicking it opens the album
        // level.
        assertEquals("Harbor Lights 新专辑", ((FocusItemData) album.getTag()).mImageDescription);
        album.performClick();
        Launcher.waitFor(() -> plaza.mLevelData.mContentView instanceof TingPlazaAlbumDetailsView, 20000);

        ViewGroup page = (ViewGroup) plaza.mLevelData.mContentView;
        ListView songs = (ListView) page.findViewById(R.id.ting_plaza_album_song_list);
        // An exact list, so the album page must show both songs in this order and nothing else
        // within the laid-out rows.
        assertEquals(List.of("Harbor Lights", "海边的信"), rowTexts(songs, R.id.tp_list_item_2_title));
        // Checks that the album page asked the server for album 3002 through getAlbumInfo.
        assertTrue(server.get().requests().stream().anyMatch(
                r -> r.startsWith("GET api.musicplaza.example/") && r.contains("getAlbumInfo") && r.contains("album_id=3002")));
    }

    @Test
    public void aSingersHeaderMovesWithTheTabToTheListShown() throws Exception {
        TingPlazaActivity plaza = openPlaza();
        // The type 1 focus card opens the singer detail level.
        focusCard(plaza, 1).performClick();
        Launcher.waitFor(() -> plaza.mLevelData.mContentView instanceof TingPlazaSingerDetailsView, 20000);
        TingPlazaSingerDetailsView singer = (TingPlazaSingerDetailsView) plaza.mLevelData.mContentView;
        ListView songs = (ListView) singer.findViewById(R.id.ting_plaza_singer_song_list);
        // the song list lays out its header with the tabs
        Launcher.waitFor(() -> rowTexts(songs, R.id.tp_list_item_2_title).contains("Northern Sky")
                && singer.mArtistAlbumView.getText().toString().startsWith("专辑 ("), 20000);
        // Switching to the album tab shows the album list, which must re-host the shared header.
        singer.mArtistAlbumView.performClick();
        ListView albums = (ListView) singer.findViewById(R.id.ting_plaza_singer_album_list);
        Launcher.waitFor(() -> rowTexts(albums, R.id.tp_listitem_1_title).contains("Northern Sky"), 20000);
        // the header with the tabs is in the list shown, not in the other one
        assertEquals(singer.mArtistAlbumView, albums.findViewById(R.id.tingplaza_head_artist_albums));
        assertNull(songs.findViewById(R.id.tingplaza_head_artist_albums));
        singer.mAristSongView.performClick();
        assertEquals(singer.mAristSongView, songs.findViewById(R.id.tingplaza_head_artist_songs));
        assertNull(albums.findViewById(R.id.tingplaza_head_artist_songs));
    }

    /** The first row of the list whose view id shows the text. */
    static View row(ListView list, int id, String text) {
        // Called only for its measure and layout side effect, so that getChildCount below sees the
        // rows; the texts returned are ignored.
        rowTexts(list, id);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(id);
            if (t != null && text.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Used as a waitFor condition. A positive duration is required as well, so a player flagged as
     * playing before its track is prepared does not count.
     */
    private static boolean isPlaying(IMusicPlayService player) {
        try {
            return player.isPlaying() && player.duration() > 0;
        } catch (RemoteException e) {
            // RemoteException is checked and cannot leave a waitFor lambda, so it is rethrown as
            // an AssertionError.
            throw new AssertionError(e);
        }
    }

    /** Taps the first row of the list whose view id shows the text. */
    static void clickRow(ListView list, int id, String text) {
        View row = row(list, id, text);
        // The adapter position is the first visible position plus the child's index. After
        // rowTexts' layout from the top, this is normally just the child index.
        int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
        // Passing the adapter's item id as well lets the list's OnItemClickListener run as it
        // would for a real tap.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The play log's clock (LogController) is Robolectric's, so a test can let a song play for a minute. */
    @Test
    @Config(instrumentedPackages = "com.ixderex.mp3.qianqian.android.log")
    public void aVoteIsCountedThenHeldBackUntilFiveSongsAndRefusedWithinTheMinute() throws Exception {
        // A signed-in user is needed for voting: the server's sign-in token for "demo" is stored
        // as the user's bduss before the plaza opens.
        PreferencesController.getPreferences(RuntimeEnvironment.getApplication()).setUserBduss(server.get().signIn("demo"));
        TingPlazaActivity plaza = openPlaza();
        // The type 4 focus card opens the vote home level, where a topic row's running-list button
        // opens that topic's singers.
        focusCard(plaza, 4).performClick();
        Launcher.waitFor(() -> plaza.mLevelData.mContentView instanceof TingPlazaVoteHomeView, 20000);
        ListView topics = (ListView) plaza.mLevelData.mContentView.findViewById(R.id.tingplaza_vote_home_listview);
        row(topics, R.id.vote_list_title, "年度最受欢迎歌手").findViewById(R.id.vote_home_list_runing_list).performClick();
        Launcher.waitFor(() -> plaza.mLevelData.mContentView instanceof TingPlazaVoteDetailView, 20000);
        ListView singers = (ListView) plaza.mLevelData.mContentView.findViewById(R.id.tingplaza_vote_detail_list_container);

        // one online song heard: the server counts no vote without one
        MusicUtils.mOnlineMusicPlayTotalNum = 1;
        // The play counter is set to 1 just before the first vote. The vote is then expected to be
        // counted, raising the server's tally for topic 1, singer 2001 to 13.
        row(singers, R.id.tp_listitem_1_title, "林悦").findViewById(R.id.vote_button).performClick();
        Launcher.waitFor(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(13, server.get().votes(1, 2001));

        // after a vote the plays are used up: the next one waits for five songs and is not sent
        long sent = server.get().requests().stream().filter(r -> r.contains("active.surpport")).count();
        // The number of "active.surpport" requests is taken before this tap. It must be unchanged
        // after it, which shows the refusal happens on the client.
        row(singers, R.id.tp_listitem_1_title, "林悦").findViewById(R.id.vote_button).performClick();
        // No waitFor here: the refusal toast must already be the latest one right after the click.
        assertEquals("再收听5首歌曲才能投票", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.get().requests().stream().filter(r -> r.contains("active.surpport")).count());

        // five online songs heard past a minute each
        MediaEnv.setUp();
        // The service returned by playOnline is bound and wrapped with Stub.asInterface, so the
        // test controls it as a client would.
        IMusicPlayService player = IMusicPlayService.Stub.asInterface(MediaEnv.playOnline("林悦", 1001)
                .onBind(new Intent(RuntimeEnvironment.getApplication(), MusicPlayService.class)));
        // Five rounds, one per online song. Each waits until the player really plays, moves the
        // main looper 61 s past the one-minute mark, then skips with next(true).
        for (int i = 0; i < 5; i++) {
            // the song is buffered and its player prepared: from here it plays for a minute
            Launcher.waitFor(() -> isPlaying(player), 10000);
            // With the log package instrumented as configured above, this advances the play log's
            // clock too, so the song counts as heard for over a minute.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            player.next(true);
        }
        // The counter reads exactly 5 after the five plays, so the first vote must have reset it
        // from its earlier value of 1.
        assertEquals(5, MusicUtils.mOnlineMusicPlayTotalNum);
        // Voting for a second singer now passes the local check. The server refuses it as too
        // frequent, and singer 2002's tally stays at 8.
        row(singers, R.id.tp_listitem_1_title, "陈海").findViewById(R.id.vote_button).performClick();
        Launcher.waitFor(() -> "投票太频繁了，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(8, server.get().votes(1, 2002));
    }

    @Test
    public void theChartsLevelAsksForAFullFirstPageAndShowsTheNewSongsChart() throws Exception {
        TingPlazaActivity plaza = openPlaza();
        // The charts level opens from the home row titled with that text. clickRow finds the row's
        // adapter position for the click.
        clickRow((ListView) plaza.mLevelData.mContentView.findViewById(R.id.ting_plaza_list), R.id.tp_home_item_title, "热门榜单");
        View charts = plaza.mLevelData.mContentView;
        // The charts view is laid out at 480 by 800 px so its pager creates its first page.
        // Without that, pager.getChildCount stays 0.
        charts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        charts.layout(0, 0, 480, 800);
        ViewGroup pager = (ViewGroup) charts.findViewById(R.id.pager);
        Launcher.waitFor(() -> pager.getChildCount() > 0 && rowTexts((ListView) pager.getChildAt(0)
                .findViewById(R.id.ting_plaza_list), R.id.tp_list_item_2_title).contains("Harbor Lights"), 20000);
        // The first chart page is requested from offset 0 with size 50, which is the full first
        // page the test name refers to.
        assertTrue(server.get().requests().stream().anyMatch(r -> r.contains("billList&format=xml&type=1&offset=0&size=50")));
    }
}

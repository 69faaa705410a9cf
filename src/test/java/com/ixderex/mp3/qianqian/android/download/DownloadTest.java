/*
 * Runs DownloadController2 end to end against Launcher.Server. setUp prepares the media
 * environment and takes the controller's shared instance. Songs are picked from MediaEnv.search,
 * queued, and the finished files are compared byte for byte with the server's copy and looked up
 * in the library. The download table is read through TingMp3DB's content URI to check status
 * codes: 400 for a failed download and 201 for one stopped at the traffic limit. tearDown resets
 * the static traffic limit so one test's limit does not carry into the next.
 */
package com.ixderex.mp3.qianqian.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.activity.LocalMainActivity;
import com.ixderex.mp3.qianqian.android.activity.LoginActivity;
import com.ixderex.mp3.qianqian.android.activity.MusicPlayingActivity;
import com.ixderex.mp3.qianqian.android.activity.OfflineListActivity;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.service.MusicPlayService;
import com.ixderex.mp3.qianqian.android.utils.FlowRateManagement;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Songs download through the download queue into the music folder and the library. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Rule
    public final Launcher.Server server = new Launcher.Server();

    private Application app;
    /**
     * Obtained through getInstance rather than constructed, so its queue and listeners are shared
     * with everything else in the app under test.
     */
    private DownloadController2 dc;

    @Before
    public void setUp() throws Exception {
        app = MediaEnv.setUp();
        dc = DownloadController2.getInstance(app);
    }

    @After
    public void tearDown() {
        FlowRateManagement.setFlowrateLimit(0);
    }

    /**
     * Picks a search result by mId_1 so a test gets the exact song object the app would download.
     * It fails with the id if the search lacks it.
     */
    private BaiduMp3MusicFile song(String query, long id) {
        for (BaiduMp3MusicFile f : MediaEnv.search(query)) {
            if (f.mId_1 == id) return f;
        }
        throw new AssertionError(id);
    }

    /** Where a finished download of the song is kept. */
    private static String saved(BaiduMp3MusicFile f) {
        // The final path is the default download subfolder plus the song name built from artist,
        // album and track, with ".mp3" added. The same path with ".part" is the unfinished file.
        return DownloadHelper.DEFAULT_DL_SUBDIR + "/" + MusicUtils.buildSongName(f.mArtistName, f.mAlbumName, f.mTrackName) + ".mp3";
    }

    private static int downloadRows() {
        // Counts every row in the download table; try-with-resources closes the cursor even when
        // an assertion fails.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(TingMp3DB.DownloadItemColumns.getContentUri(), null, null, null, null)) {
            return c.getCount();
        }
    }

    private static int rowStatus(long songId) {
        // Reads the status column of the first row for the song id, so it expects exactly one
        // queued entry per song.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TingMp3DB.DownloadItemColumns
                .getContentUri(), new String[] {"status"}, "song_id=?", new String[] {String.valueOf(songId)}, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void twoSongsDownloadIntoTheMusicFolderAndTheLibrary() throws Exception {
        BaiduMp3MusicFile a = song("林悦", 1001);
        BaiduMp3MusicFile b = song("林悦", 1005);
        // a screen that leaves while the download reports to it
        dc.addStatusListener(new DownloadRunnable.DownloadStatusListener() {
            @Override
            public void onStatusUpdate(BaiduMp3MusicFile f, int status) {
                dc.removeStatusListener(this);
            }
        });
        dc.insertToDownloadList(a);
        dc.insertToDownloadList(b);
        // Both songs must land in the library. The 10000 ms poll covers two sequential downloads
        // through the queue.
        Launcher.waitFor(() -> MediaEnv.libraryTitle(saved(a)) != null && MediaEnv.libraryTitle(saved(b)) != null, 10000);

        assertEquals(app.getString(R.string.add_to_download), ShadowToast.getTextOfLatestToast());
        assertEquals("海边的信", MediaEnv.libraryTitle(saved(b)));
        // A byte-for-byte comparison with the server's file for song 1001 proves nothing was
        // truncated or doubled while writing.
        assertArrayEquals(MediaEnv.songFile(server.get(), 1001), Files.readAllBytes(new File(saved(a)).toPath()));
        assertArrayEquals(MediaEnv.songFile(server.get(), 1005), Files.readAllBytes(new File(saved(b)).toPath()));
        // The ".part" file must be renamed away once the download completes.
        assertFalse(new File(saved(a) + ".part").exists());
        // a finished download leaves the queue and its table
        assertTrue(dc.getDownloadList().isEmpty());
        assertEquals(0, downloadRows());
        // deleting it from a list shown before it finished leaves the queue working
        dc.deleteFromDownloadList(a.mId_1);
        dc.insertToDownloadList(a);
        String again = app.getString(R.string.already_downloaded, a.mTrackName);
        Launcher.waitFor(() -> again.equals(ShadowToast.getTextOfLatestToast()), 10000);
        // the download list shows both songs under the default size filter
        ListView done = (ListView) openDownloadList().findViewById(R.id.offline_local_list);
        // At least two rows are expected, since the list shows finished songs, not just the two
        // queued here.
        Launcher.waitFor(() -> done.getAdapter() != null && done.getAdapter().getCount() >= 2, 10000);
    }

    @Test
    public void aFailedDownloadStaysFailedInTheTable() throws Exception {
        // the server has no high-quality file of this song
        BaiduMp3MusicFile f = song("林悦", 1005);
        // Requested at 192. With no such file on the server, the entry must stay at status 400
        // both in the in-memory queue and in the table.
        dc.insertToDownloadList(f, 192);
        Launcher.waitFor(() -> !dc.getDownloadList().isEmpty() && dc.getDownloadList().get(0).mStatus == 400, 10000);
        assertEquals(400, rowStatus(f.mId_1));
    }

    /** Opens the download list the way the local screen's grid does. */
    private OfflineListActivity openDownloadList() {
        // The download list lives inside LocalMainActivity's LocalActivityManager. The play
        // service is bound and MusicUtils tied to the screen before the grid is tapped.
        Launcher.bindPlayService();
        LocalMainActivity local = Robolectric.buildActivity(LocalMainActivity.class).setup().get();
        MusicUtils.bindToService(local, null);
        ((GridView) local.findViewById(R.id.local_home_gridview)).performItemClick(null, 4, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (OfflineListActivity) local.getLocalActivityManager().getActivity("download");
    }

    @Test
    public void aDownloadPastTheTrafficLimitStopsAndResumesWithARange() throws Exception {
        // With a limit of 1 and usage of MB minus 100 KiB, addFlowRate reports the limit not yet
        // reached. That leaves 100 KiB, so the download below must pass that much and then stop.
        FlowRateManagement.getInstance(app).start();
        FlowRateManagement.setFlowrateLimit(1);
        MediaEnv.network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        assertFalse(FlowRateManagement.addFlowRate(FlowRateManagement.MB - 100 * 1024));
        BaiduMp3MusicFile f = song("夜行列车", 1010);
        // A copy-on-write list, because statuses are added by the download's callbacks while the
        // waitFor lambda reads the list.
        List<Integer> told = new CopyOnWriteArrayList<>();
        dc.addStatusListener((file, status) -> told.add(status));
        dc.insertToDownloadList(f);
        File part = new File(saved(f) + ".part");
        // 201 is the status of a download stopped by the traffic limit. It must be set both in the
        // queue and in the table.
        Launcher.waitFor(() -> !dc.getDownloadList().isEmpty() && dc.getDownloadList().get(0).mStatus == 201, 10000);
        assertEquals(201, rowStatus(f.mId_1));
        // the download list is told that the download stopped
        Launcher.waitFor(() -> told.contains(201), 10000);
        // Idling delivers pending broadcasts so the traffic-limit broadcast can be found among
        // those sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> FlowRateManagement.ACTION_UP_TRAFFIC_LIMIT.equals(i.getAction())));
        long kept = part.length();
        byte[] whole = MediaEnv.songFile(server.get(), 1010);
        // The kept part must be larger than the 100 KiB allowance and smaller than the whole file,
        // which shows the download was cut off mid-transfer.
        assertTrue(kept > 100 * 1024 && kept < whole.length);

        // the download list offers to resume it
        MediaEnv.network(ConnectivityManager.TYPE_WIFI, "WIFI");
        // Wi-Fi is switched on first so the resumed download is not stopped again by the mobile
        // traffic limit.
        ListView downloads = (ListView) openDownloadList().findViewById(R.id.offline_download_list);
        // The row is built straight from the adapter for position 0, so no layout of the list is
        // needed to inspect it.
        View row = downloads.getAdapter().getView(0, null, downloads);
        assertEquals("夜行列车", ((TextView) row.findViewById(R.id.download_track_title)).getText().toString());
        TextView resume = (TextView) row.findViewById(R.id.download_list_again);
        assertEquals(app.getString(R.string.resume_download), resume.getText().toString());
        resume.performClick();
        Launcher.waitFor(() -> MediaEnv.libraryTitle(saved(f)) != null, 10000);
        // The finished file must equal the whole server file. That holds only if the resumed
        // request continued from the kept part's length.
        assertArrayEquals(whole, Files.readAllBytes(new File(saved(f)).toPath()));
    }

    @Test
    public void theFullPlayerAsksForALoginBeforeAHighQualityDownload() throws Exception {
        MusicPlayService service = MediaEnv.playOnline("Harbor Lights", 1004);
        // The download button offers the quality choice only once the playing song is known to be
        // high quality, so this waits for it.
        Launcher.waitFor(service::isHighQuality, 10000);
        MusicPlayingActivity player = Robolectric.buildActivity(MusicPlayingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(R.id.player_music_download).performClick();
        // The latest dialog is the quality choice opened by the download button, and its list rows
        // are tapped directly below.
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) choice.findViewById(R.id.dialog_list);

        // Row 0, the high-quality choice, needs a login: it must start LoginActivity for a result
        // and leave the dialog open.
        shadowOf(rows).performItemClick(0);
        Intent login = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(choice.isShowing());

        // Row 1 closes the dialog and queues a download without a login. That download must then
        // arrive intact in the library.
        shadowOf(rows).performItemClick(1);
        assertFalse(choice.isShowing());
        BaiduMp3MusicFile f = song("Harbor Lights", 1004);
        Launcher.waitFor(() -> MediaEnv.libraryTitle(saved(f)) != null, 10000);
        assertArrayEquals(MediaEnv.songFile(server.get(), 1004), Files.readAllBytes(new File(saved(f)).toPath()));
    }
}

/*
 * Robolectric tests of the player's lyric and picture for a song played online from the test
 * server. setUp gets the app from MediaEnv and starts the online song Harbor Lights (1004). It
 * then binds the service's interface through onBind and waits until the song plays with its lyric
 * ready. The tests seek through the binder and read the shown lyric line with lyricLine, which
 * first lets the main looper run for a second. The second test drives the hand search dialog and
 * checks that a failed search leaves the lyric state as it was.
 */
package com.ixderex.mp3.qianqian.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.download.MediaEnv;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayService;
import com.ixderex.mp3.qianqian.android.service.MusicPlayService;
import com.ixderex.mp3.qianqian.android.service.MusicPlayServiceTest;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lyric and the picture of a playing online song, and the user's own lyric and picture search. */
@RunWith(RobolectricTestRunner.class)
public class LyricPictureTest {

    /**
     * JUnit applies this rule around each test of the class.
     */
    @Rule
    public final Launcher.Server server = new Launcher.Server();

    private Application app;
    private MusicPlayService service;
    private IMusicPlayService binder;

    @Before
    public void setUp() throws Exception {
        app = MediaEnv.setUp();
        service = MediaEnv.playOnline("Harbor Lights", 1004);
        // Reaches the service through the same interface the activities use, built by the stub's
        // asInterface from the service's own binder.
        binder = IMusicPlayService.Stub.asInterface(service.onBind(new Intent(app, MusicPlayService.class)));
        // The tests read lyric lines, so they start only once the song is both playing and has a
        // ready lyric; the wait is bounded by 10000.
        Launcher.waitFor(() -> service.isPlaying() && service.getLyricState() == MusicPlayService.STATE_LYRIC_READY, 10000);
    }

    private static String lyricLine(View view) {
        // Advances the main looper clock by one second so updates posted after a seek run before
        // the text is read; only the first line of a multi-line text is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((TextView) view).getText().toString().split("\n")[0];
    }

    @Test
    public void thePlayerShowsTheLyricLineOfThePlayingTime() throws Exception {
        MusicPlayingActivity player = Robolectric.buildActivity(MusicPlayingActivity.class).setup().get();
        // the player asks for the picture of the song
        Launcher.waitFor(() -> service.getImagePath() != null && new File(service.getImagePath()).isFile(), 10000);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(BaiduMp3AppWidgetProvider.class, R.layout.music_widget_4_4_layout);
        // 100000 ms is 100 s, shown as 1:40; the song's length of 3:00 is 180000 ms.
        binder.seek(100000);
        assertEquals("Harbor lights are calling me home", lyricLine(player.findViewById(R.id.player_music_lyric)));
        // the time texts: the position and the song's length
        assertEquals("1:40", ((TextView) player.findViewById(R.id.player_music_current_time)).getText().toString());
        assertEquals("3:00", ((TextView) player.findViewById(R.id.player_music_total_time)).getText().toString());
        // a touch on the lyric that a parent view takes over (down, then cancel) chooses no line: no seek
        View lyric = player.findViewById(R.id.player2_music_lyric);
        // obtain takes the down time, event time, action, x, y and meta state; a cancel after the
        // down ends the gesture without choosing a line.
        lyric.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lyric.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        // Still at or past 100000 ms, so the cancelled touch did not seek back.
        assertTrue(binder.position() >= 100000);
        // 176000 ms is 2:56, four seconds before the end.
        binder.seek(176000);
        assertEquals("Over the water I am not alone", lyricLine(player.findViewById(R.id.player_music_lyric)));
        // the 4x4 home-screen widget shows the same line when the home screen asks it to update
        new BaiduMp3AppWidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[] {widget});
        assertEquals("Over the water I am not alone", lyricLine(widgets.getViewFor(widget).findViewById(R.id.player_music_lyric)));
        // a local song of the stand-in's singer and album: the player gets the singer's picture
        long local = MusicPlayServiceTest.addSong("晨光");
        ContentValues tags = new ContentValues();
        tags.put("artist", "林悦");
        tags.put("album", "晨光");
        // Sets artist and album on the new local song's row, matched by its _id.
        app.getContentResolver().update(TingMp3DB.MusicInfoColumns.getContentUri(), tags, "_id=?", new String[] {"" + local});
        // Switching to the local song makes the service find a picture file again; the wait below
        // is the check.
        binder.openAll(new long[] {local}, 0);
        Launcher.waitFor(() -> service.getImagePath() != null && new File(service.getImagePath()).isFile(), 10000);
    }

    @Test
    public void aHandSearchWithoutAMatchSaysSo() throws Exception {
        MusicPlayingActivity player = Robolectric.buildActivity(MusicPlayingActivity.class).setup().get();
        // Opens the search dialog, filled in with the playing title.
        player.findViewById(R.id.infintie_button).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        assertEquals("Harbor Lights", ((EditText) search.findViewById(R.id.rename_song)).getText().toString());
        ((EditText) search.findViewById(R.id.rename_song)).setText("No Such Song");
        search.findViewById(R.id.rename_create).performClick();
        // The toast is the only sign of a failed search; the lyric state is not reset by it.
        Launcher.waitFor(() -> "暂无匹配结果".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(MusicPlayService.STATE_LYRIC_READY, service.getLyricState());
    }
}

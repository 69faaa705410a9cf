/*
 * One Robolectric test of the home-screen widgets against a play service that the test builds
 * itself. It adds two local songs, creates the service, opens both songs through its binder and
 * plays the first. It then places a 4x1 and a 4x4 widget and reads their title text. The play
 * button's intent is taken from the record of started services and handed to onStartCommand by
 * hand.
 */
package com.ixderex.mp3.qianqian.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayService;
import com.ixderex.mp3.qianqian.android.service.MusicPlayService;
import com.ixderex.mp3.qianqian.android.service.MusicPlayServiceTest;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;

/** A home-screen widget shows the playing song and its buttons drive the play service. */
@RunWith(RobolectricTestRunner.class)
public class PlayerWidgetTest {

    /**
     * JUnit applies this rule around each test of the class.
     */
    @Rule
    public final Launcher.Singletons singletons = new Launcher.Singletons();

    @Test
    public void aPlacedWidgetShowsTheSongAndItsPlayButtonReachesTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MusicUtils.setIntPref(app, "first_start_app", 1);
        long[] ids = {MusicPlayServiceTest.addSong("Song A"), MusicPlayServiceTest.addSong("Song B")};
        // The service is created directly rather than started, so an intent a widget sends has to
        // be passed to it by hand.
        MusicPlayService service = Robolectric.buildService(MusicPlayService.class).create().get();
        IMusicPlayService binder = IMusicPlayService.Stub.asInterface(service.onBind(new Intent(app, MusicPlayService.class)));
        // Queues both songs from index 0, so Song A is the one the widgets should show.
        binder.openAll(ids, 0);
        binder.play();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetProviderFourToOne.class, R.layout.music_widget_4_1_layout);
        // Runs the update that the placed widget posted, before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        View view = widgets.getViewFor(id);
        assertEquals("Song A - Singer",
                ((TextView) view.findViewById(R.id.player_music_tracktitle)).getText().toString());

        // rebinding the buttons of a placed 4x4 widget keeps its song, also once the home screen redraws it
        int big = widgets.createWidget(BaiduMp3AppWidgetProvider.class, R.layout.music_widget_4_4_layout);
        shadowOf(Looper.getMainLooper()).idle();
        // Rebinds the 4x4's buttons; the rotation then rebuilds the view from the widget's latest
        // RemoteViews, so the title must survive in those and not only in the view already shown.
        BaiduMp3AppWidgetProvider.getInstance().updateLinkButton(app, new int[] {big});
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(big);
        assertEquals("Song A - Singer",
                ((TextView) widgets.getViewFor(big).findViewById(R.id.player_music_tracktitle)).getText().toString());

        view.findViewById(R.id.player_music_play_control).performClick();
        // Robolectric records the service start instead of running it; the test takes the intent
        // and delivers it with flags 0 and start id 1.
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(MusicPlayService.TOGGLEPAUSE_ACTION, command.getAction());
        service.onStartCommand(command, 0, 1);
        assertTrue(binder.isPaused());
    }
}

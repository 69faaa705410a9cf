/*
 * Drives MainActivity under Robolectric. It covers a file handed over by an ACTION_VIEW intent,
 * the first-launch guide and the four bottom tabs, quitting with the start log, the night and day
 * menu items, and the startup update check. Each test starts with the play service bound by setUp.
 * Most tests read the Server rule's recorded requests and hit counters to see what the app sent.
 * Work is posted to the main looper, so tests idle it after every click or launch before they read
 * views or service state.
 */
package com.ixderex.mp3.qianqian.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import com.ixderex.mp3.qianqian.android.provider.TestMediaStore;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.login.LoginHelper;
import com.ixderex.mp3.qianqian.android.service.MusicPlayService;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final Launcher.Server server = new Launcher.Server();

    @Before
    public void setUp() throws Exception {
        // Every test starts with the play service bound. Tests that need the instance call
        // bindPlayService again to get it.
        Launcher.bindPlayService();
    }

    /** A file another app hands over resolves to the main screen, which plays it and opens the player. */
    @Test
    public void aFileHandedOverByAnotherAppPlays() throws Exception {
        String path = "/sdcard/Download/handed.mp3";
        // Robolectric's media player needs registered info for each data source; MediaInfo(90000,
        // 0) gives a 90-second length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(90000, 0));
        TestMediaStore.install();
        // The test media store and the mounted storage state are in place before the service is
        // bound again and the activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MusicPlayService service = Launcher.bindPlayService();
        Application app = RuntimeEnvironment.getApplication();
        // The file URI with the audio/mpeg type is what another app would send. Resolving it
        // checks that MainActivity is the activity chosen for it.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file://" + path), "audio/mpeg");
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        // setClass keeps the intent's action, data and type but names MainActivity as the target.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view.setClass(app, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        assertEquals(path, service.getPath());
        // The audio name is the file name without its .mp3 extension.
        assertEquals("handed", service.getAudioName());
        // Playing also opens the full player, and the main screen's shadow records that as the
        // next started activity.
        assertEquals(MusicPlayingActivity.class.getName(),
                ((ShadowActivity) Shadow.extract(main)).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchShowsTheGuideOnceThenTheTabsSwitchScreens() throws Exception {
        // launchToMain appends each screen it passes through, joined by arrows.
        StringBuilder trail = new StringBuilder();
        MainActivity main = Launcher.launchToMain(trail);
        assertEquals("SplashActivity -> HelpActivity -> MainActivity", trail.toString());
        // The local music screen is the one shown first after launch.
        assertEquals(LocalMainActivity.class, main.getCurrentActivity().getClass());

        // tabs and screens are paired by index: clicking tabs[i] must show an instance of
        // screens[i].
        int[] tabs = {R.id.tab_search, R.id.tab_my_music, R.id.tab_online_music, R.id.tab_local_music};
        Class<?>[] screens = {SearchActivity.class, MyTingActivity.class, TingPlazaActivity.class, LocalMainActivity.class};
        View content = main.findViewById(R.id.tab_content);
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Activity screen = main.getCurrentActivity();
            assertEquals(screens[i], screen.getClass());
            // The child screen's decor view hangs directly under the tab content container, so
            // each screen is embedded in the main one instead of started on its own.
            assertSame(content, screen.getWindow().getDecorView().getParent());
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }

        // With the trail cleared, the second launch skips the guide, which shows that the guide is
        // shown only once.
        trail.setLength(0);
        Launcher.launchToMain(trail);
        assertEquals("SplashActivity -> MainActivity", trail.toString());
    }

    @Test
    public void quitStopsThePlayServiceAndSendsTheStartLog() throws Exception {
        String path = "/sdcard/music/qt.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(90000, 0));
        TestMediaStore.install();
        // One song row in the test media store gives the all-songs list a song to play.
        TestMediaStore.addSong(path, "晴天", "周杰伦", "叶惠美", 3000000, 100);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Launcher.bindPlayService();
        MainActivity main = Launcher.launchToMain(null);
        // the all-songs list's shuffle row plays the library
        Activity local = main.getCurrentActivity();
        ((GridView) local.findViewById(R.id.local_home_gridview)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) ((LocalMainActivity) local).getLocalActivityManager().getActivity("allsongs")
                .findViewById(R.id.offline_local_list)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // last_tab is set to 2 so the check after quitting can show that the quit writes it back
        // to 0.
        MusicUtils.setIntPref(main, "last_tab", 2);
        // The state flag is set to true so that its reset to false by the quit can be observed.
        MusicPlayService.setServiceState(true);
        // Beacon hits before quitting; the wait below needs at least one more.
        int beacons = server.get().beaconHits();

        main.showQuitDialog();
        Dialog quit = ShadowDialog.getLatestDialog();
        quit.findViewById(R.id.dialog_text_save).performClick();
        // Allows up to 30 seconds for the activity to finish and for a new beacon hit to arrive.
        Launcher.waitFor(() -> main.isFinishing() && server.get().beaconHits() > beacons, 30000);

        assertFalse(quit.isShowing());
        assertFalse(MusicPlayService.getServiceState());
        assertEquals(0, MusicUtils.getIntPref(main, "last_tab", -1));
        // the start log has this run's counts: one local song played (lp, ls) from the shuffle row (sf)
        String start = server.get().requests().stream().filter(r -> r.contains("action=start&lt=")).findFirst().get();
        // The request text is passed as the failure message, so a failed check shows what was
        // sent.
        assertTrue(start, start.contains("&lp=1&") && start.contains("sf@1") && start.contains("ls@1"));
    }

    @Test
    public void nightModeMenuRecoloursTheTabsAndDayModeRestoresThem() throws Exception {
        MainActivity main = Launcher.launchToMain(null);
        TextView local = (TextView) main.findViewById(R.id.tab_local_music_text);
        ShadowActivity shadow = Shadow.extract(main);

        // clickMenuItem selects the options menu item by id, as if the user had picked it.
        shadow.clickMenuItem(MainActivity.MENU_NIGHTMODE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferencesController.getPreferences(main).getNightMode());
        // Night mode is both saved in preferences and applied to the tab label colour.
        assertEquals(main.getResources().getColor(R.color.night_mode_textcolor_grid_item), local.getCurrentTextColor());

        shadow.clickMenuItem(MainActivity.MENU_LIGHTMODE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferencesController.getPreferences(main).getNightMode());
        // Day mode restores the white label text.
        assertEquals(Color.WHITE, local.getCurrentTextColor());
    }

    @Test
    public void startupUpdateCheckAsksOnlyWhenTheServerHasANewerVersion() {
        // the check runs in an AsyncTask; run it in place so its answer is in when onCreate returns
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The check request goes out on every launch; before a newer version is set on the server,
        // no alert is shown.
        assertTrue(server.get().requests().stream().anyMatch(r -> r.contains("checkSuggestVersion")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A newer latest version with its notes makes the next launch show the update dialog. The
        // notes follow the fixed prompt and a heading line.
        server.get().setLatestVersion("1.2.0", "新的播放界面");
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertEquals("有最新版本可用,点此更新.\n更新内容：\n新的播放界面", shadowOf(update).getMessage().toString());

        // below the lowest supported version the update is forced: the login is cleared and Back leaves the dialog up
        server.get().setLowestVersion("1.2.0");
        // A signed-in user is stored first, so that the forced update's clearing of the login can
        // be seen.
        PreferencesController.getPreferences(RuntimeEnvironment.getApplication()).setUserBduss(server.get().signIn("demo"));
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新版本后才能继续使用哦！\n更新内容：\n新的播放界面", shadowOf(forced).getMessage().toString());
        // Back is sent as a full press, down then up, because a dialog acts on the up event. The
        // forced dialog must still be showing afterwards.
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(forced.isShowing());
        assertFalse(LoginHelper.getInstance(RuntimeEnvironment.getApplication()).isLoginSuccess());
    }
}

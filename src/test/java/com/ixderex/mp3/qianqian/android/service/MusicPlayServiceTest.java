/*
 * Drives MusicPlayService through the IMusicPlayService stub that its onBind returns. Three songs
 * go straight into the app's musicInfo table, and ShadowMediaPlayer is given their lengths. Each
 * test opens the queue and plays, then acts through skips, play modes, shuffle, removal, lyrics, a
 * handed-over link, the sleep timer, media keys, the headset, calls or a shake. After each action
 * it checks queue position, play state and broadcasts. Work the service posts to the main looper
 * runs only when idle() or idleFor is called, so those calls sit between an action and its check.
 */
package com.ixderex.mp3.qianqian.android.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.provider.TestMediaStore;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

/**
 * The play service through its binder, with songs put in the app's library.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayServiceTest {

    @Rule
    public final Launcher.Singletons singletons = new Launcher.Singletons();

    private Application app;
    private MusicPlayService service;
    private IMusicPlayService binder;
    private long[] ids;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // accel() later asks for the default accelerometer, which exists only because it is added
        // here.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // These three row ids form the queue that every test opens.
        ids = new long[] {addSong("Song A"), addSong("Song B"), addSong("Song C")};
        service = Robolectric.buildService(MusicPlayService.class).create().get();
        // The stub comes straight from onBind, so binder calls run on the service in the test's
        // own thread.
        binder = IMusicPlayService.Stub.asInterface(service.onBind(new Intent(app, MusicPlayService.class)));
    }

    /** A song in the library (musicInfo) whose file MediaPlayer can open, 3 minutes long. */
    public static long addSong(String title) {
        String path = "/sdcard/music/" + title + ".mp3";
        // Registers the path with ShadowMediaPlayer, so opening it succeeds with a 180000 ms
        // length and no preparation delay. The row gets title_key from TingMp3DB.keyFor and the
        // title's first character as title_letter, e.g. "S" for "Song A".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(180000, 0));
        ContentValues cv = new ContentValues();
        cv.put("_data", path);
        cv.put("title", title);
        cv.put("title_key", TingMp3DB.keyFor(title));
        cv.put("title_letter", title.substring(0, 1));
        cv.put("artist", "Singer");
        cv.put("album", "Album");
        cv.put("duration", 180000);
        // The new row id is parsed from the URI the insert returns.
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(TingMp3DB.MusicInfoColumns.getContentUri(), cv));
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as a posted seek or completion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localQueuePlaysPausesSkipsAndSeeks() throws Exception {
        binder.openAll(ids, 0);
        binder.play();
        assertTrue(binder.isPlaying());
        assertEquals("Song A", binder.getAudioName());
        assertEquals(180000, binder.duration());

        binder.pause();
        assertTrue(binder.isPaused());
        // A user skip while paused moves to Song B and starts it playing.
        binder.next(true);
        assertEquals(1, binder.getQueuePosition());
        assertEquals("Song B", binder.getAudioName());
        assertTrue(binder.isPlaying());
        // prev from the second song returns to the first.
        binder.prev();
        assertEquals(ids[0], binder.getAudioId());

        binder.seek(60000);
        idle();
        assertEquals(60000, binder.position());
        // a seek past the end is clamped to it: the song completes and the queue moves on
        binder.seek(999999);
        // prev left the queue at 0, so the completion moves it to 1.
        idle();
        assertEquals(1, binder.getQueuePosition());
        assertTrue(binder.isPlaying());
    }

    @Test
    public void playModesDecideWhatFollowsTheLastAndTheCurrentSong() throws Exception {
        // Starts on the last of the three songs.
        binder.openAll(ids, 2);
        binder.play();
        // next(false) is the advance taken after a finished song. In the default mode, at the end
        // of the queue it pauses on the last song and sends PLAYLIST_COMPLETED.
        service.next(false);
        assertTrue(binder.isPaused());
        assertEquals(2, binder.getQueuePosition());
        assertEquals(MusicPlayService.PLAYLIST_COMPLETED,
                shadowOf(app).getBroadcastIntents().stream()
                        .filter(i -> MusicPlayService.PLAYLIST_COMPLETED.equals(i.getAction()))
                        .findFirst().get().getAction());

        // Repeat-all wraps from the last song to the first and keeps playing.
        binder.setRepeatAllMode();
        service.next(false);
        assertEquals(0, binder.getQueuePosition());
        assertTrue(binder.isPlaying());

        // In repeat-one, an automatic advance stays on the current song while a user skip moves
        // on. The mode is saved as play_mode 1.
        binder.setRepeatOneMode();
        service.next(false);
        assertEquals(0, binder.getQueuePosition());
        binder.next(true);
        assertEquals(1, binder.getQueuePosition());
        assertEquals(1, MusicUtils.getIntPref(app, "play_mode", -1));
    }

    @Test
    public void shufflePlaysEverySongOnceAndPrevWalksBack() throws Exception {
        // Shuffle is set before the queue is opened. Three picks that cover positions 0, 1 and 2
        // show that no song repeats before all have played.
        binder.setShuffleMode();
        binder.openAll(ids, 0);
        binder.play();
        Set<Integer> played = new HashSet<>();
        played.add(binder.getQueuePosition());
        binder.next(false);
        int second = binder.getQueuePosition();
        played.add(second);
        binder.next(false);
        played.add(binder.getQueuePosition());
        assertEquals(3, played.size());

        // prev returns to the song shuffle chose second, not to position 1.
        binder.prev();
        assertEquals(second, binder.getQueuePosition());
    }

    @Test
    public void removingThePlayingSongMovesOnToTheNextSurvivor() throws Exception {
        binder.openAll(ids, 1);
        binder.play();
        // Removing the playing song (position 1) and the first one leaves only Song C, now at
        // position 0, and playback carries on with it. The return value is the number of songs
        // removed.
        assertEquals(2, binder.removeAudios(new long[] {ids[1], ids[0]}, 0));
        assertEquals(1, binder.getQueue().length);
        assertEquals(0, binder.getQueuePosition());
        assertEquals("Song C", binder.getAudioName());
        assertTrue(binder.isPlaying());
        // a local list's removal does not touch a favourites queue
        assertEquals(0, binder.removeAudios(new long[] {ids[2], 99}, 2));
    }

    @Test
    public void theLyricFileOfTheSongIsFoundAndDecoded() throws Exception {
        // The lookup finds a file named title-artist.lrc in the lyric folder, here "Song
        // B-Singer.lrc".
        File dir = new File(EnvironmentUtilities.getTingLyricPath());
        dir.mkdirs();
        // Times are minutes:seconds.hundredths, so [00:05.50] is 5 × 1000 + 50 × 10 = 5500 ms. The
        // [ti:] tag yields no sentence.
        Files.write(new File(dir, "Song B-Singer.lrc").toPath(),
                "[ti:Song B]\n[00:01.00]first line\n[00:05.50]second line\n".getBytes("UTF-8"));
        binder.openAll(ids, 1);
        binder.play();
        binder.searchLyric(ids[1]);
        // The lyric arrives some time after the binder call returns, so the test polls for up to
        // 10 seconds.
        Launcher.waitFor(() -> service.getLyricSentences() != null, 10000);
        assertArrayEquals(new String[] {"first line", "second line"}, binder.getLyricSentences());
        assertArrayEquals(new long[] {1000, 5500}, binder.getFromTimes());

        // no lyric for the next song: the state says so
        binder.next(true);
        binder.searchLyric(ids[2]);
        Launcher.waitFor(() -> service.getLyricState() == MusicPlayService.STATE_LYRIC_NODATA, 10000);
    }

    @Test
    public void aLinkHandedOverByAnotherAppIsPreparedThenPlays() throws Exception {
        // (a file handed over: MainActivityTest) a link is prepared in the background and starts once ready
        TestMediaStore.install();
        // The registered info makes ShadowMediaPlayer answer for the link with a 120000 ms length,
        // ready after 500 ms. Idling the looper for one second passes that delay.
        String link = "http://127.0.0.1:9/handed.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(120000, 500));
        binder.openPath(link);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(binder.isPlaying());
        assertEquals(120000, binder.duration());
    }

    @Test
    public void sleepTimerArmsAnAlarmThatPausesPlayback() throws Exception {
        binder.openAll(ids, 0);
        binder.play();
        // The saved setting and the broadcast both carry 10 minutes.
        PreferencesController.getPreferences(app).setAutoClosetime(10);
        // Taken before the broadcast, so the alarm must be due at least 10 × 60 × 1000 = 600000 ms
        // later.
        long before = System.currentTimeMillis();
        app.sendBroadcast(new Intent(MusicPlayService.AUTOCLOSE_MUSIC_ACTION_FROM_SETTING).putExtra("time", "10"));
        idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 10 * 60 * 1000);
        assertTrue(binder.isPlaying());

        // Sending the alarm's PendingIntent stands for the alarm firing. Playback pauses, and the
        // saved time goes back to 0.
        alarm.operation.send();
        idle();
        assertTrue(binder.isPaused());
        assertEquals(0, PreferencesController.getPreferences(app).getAutoClosetime());

        // A time of "0" cancels the pending alarm.
        app.sendBroadcast(new Intent(MusicPlayService.AUTOCLOSE_MUSIC_ACTION_FROM_SETTING).putExtra("time", "0"));
        idle();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void mediaKeysHeadsetCallsAndShakeControlPlayback() throws Exception {
        binder.openAll(ids, 0);
        binder.play();
        MediaButtonIntentReceiver receiver = new MediaButtonIntentReceiver();
        Intent down = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        // Pressing and releasing the headset key gives one start command; the null check shows no
        // second start was queued.
        receiver.onReceive(app, down);
        receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(MusicPlayService.CMDTOGGLEPAUSE, command.getStringExtra(MusicPlayService.CMDNAME));
        assertEquals(null, shadowOf(app).getNextStartedService());
        // The same toggle command delivered twice, with start ids 1 and 2, pauses and then
        // resumes.
        service.onStartCommand(command, 0, 1);
        assertTrue(binder.isPaused());
        service.onStartCommand(command, 0, 2);
        assertTrue(binder.isPlaying());

        // A headset broadcast with state 0 (unplugged) pauses playback.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertTrue(binder.isPaused());

        binder.play();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // An off-hook call pauses at once. Back to idle, playback resumes within three seconds of
        // looper time.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(binder.isPaused());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(binder.isPlaying());

        // shake to skip (setting "shake" on)
        MusicUtils.setIntPref(app, "auto_shake_music", 0);
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sm);
        // the service takes a reading at most every 200 ms of the wall clock; the jolt is large
        // enough to count as a shake however much longer the wait takes
        shadowSensors.sendSensorEventToListeners(accel(sm, 0f));
        Thread.sleep(250);
        // A reading of 1e6 on each axis after one of 0 counts as a shake and skips to position 1.
        shadowSensors.sendSensorEventToListeners(accel(sm, 1e6f));
        assertEquals(1, binder.getQueuePosition());
    }

    private static SensorEvent accel(SensorManager sm, float v) {
        // All three axes get the same value, stamped with the current nanoTime.
        return new SensorEvent(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_STATUS_ACCURACY_HIGH,
                System.nanoTime(), new float[] {v, v, v});
    }
}

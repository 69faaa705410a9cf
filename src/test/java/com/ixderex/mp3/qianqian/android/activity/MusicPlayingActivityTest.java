/*
 * Tests the full playing screen: its play and next buttons acting on the service queue, the queue
 * list it opens, and the equalizer preset dialog whose choice outlives the service. A nested
 * shadow replaces Robolectric's equalizer so that it reports three presets, and @Config installs
 * it for the whole class. Songs are added, put in the playing adapter and opened through the AIDL
 * binder before the activity is built, so the screen starts on a playing queue. The chosen preset
 * is read from the equalizer for the binder's audio session, then again after a new service is
 * bound.
 */
package com.ixderex.mp3.qianqian.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.equalizer.AudioEffectController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayService;
import com.ixderex.mp3.qianqian.android.service.MusicPlayService;
import com.ixderex.mp3.qianqian.android.service.MusicPlayServiceTest;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Optional;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowEqualizer;

/** The full player (buttons and queue) and its equalizer presets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicPlayingActivityTest.ShadowPresetEqualizer.class)
public class MusicPlayingActivityTest {

    @Rule
    public final Launcher.Singletons singletons = new Launcher.Singletons();

    /**
     * Robolectric's equalizer has five bands and no presets; a device's has presets. This one
     * answers three named presets, the way the platform's equalizer reports them.
     */
    @Implements(Equalizer.class)
    public static class ShadowPresetEqualizer extends ShadowEqualizer {
        /**
         * Preset names in index order; the array's length is the preset count that is reported.
         */
        private static final String[] NAMES = {"Normal", "Classical", "Dance"};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // duplicate leaves the caller's buffer position untouched, and the copy is set to
            // native order so the int ids read as written.
            ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
            int param = key.getInt(0);
            // A 4-byte key holds only the preset-count id. The answer is a 2-byte short holding 3.
            if (param == Equalizer.PARAM_GET_NUM_OF_PRESETS && key.capacity() == 4) {
                return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder())
                        .putShort(0, (short) NAMES.length));
            }
            // An 8-byte key holds the preset-name id followed by a preset index at offset 4. Index
            // 1, for example, answers "Classical" as NUL-terminated ASCII bytes. An index above 2
            // throws ArrayIndexOutOfBoundsException.
            if (param == Equalizer.PARAM_GET_PRESET_NAME && key.capacity() == 8) {
                return Optional.of(ByteBuffer.wrap((NAMES[key.getInt(4)] + "\0").getBytes(StandardCharsets.US_ASCII)));
            }
            return super.getDefaultParameter(parameter);
        }
    }

    @Test
    public void theFullPlayerDrivesTheQueueAndAppliesAnEqualizerPreset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Two local songs; their ids set the queue order, A then B.
        long[] ids = {MusicPlayServiceTest.addSong("Song A"), MusicPlayServiceTest.addSong("Song B")};
        MusicPlayService service = Launcher.bindPlayService();
        IMusicPlayService binder = IMusicPlayService.Stub.asInterface(service.onBind(new Intent(app, MusicPlayService.class)));
        // as a local list screen does: the queue rows, then the ids to the service
        ArrayList<BaiduMp3MusicFile> songs = new ArrayList<>();
        for (long id : ids) {
            // Each row is read back through LocalController so the playing list adapter holds the
            // same songs as the service queue.
            songs.add(new LocalController(app).getMusicFile(id));
        }
        MusicUtils.setPlayingListAdapter(app, songs, "All songs", MusicPlayService.PLAYLIST_TYPE_LOCAL);
        // openAll starts the queue at position 0, which is Song A.
        binder.openAll(ids, 0);
        binder.play();

        // The controller is kept so the activity can later be taken down through pause, stop and
        // destroy in order.
        ActivityController<MusicPlayingActivity> screen = Robolectric.buildActivity(MusicPlayingActivity.class).setup();
        MusicPlayingActivity player = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Song A", ((TextView) player.findViewById(R.id.playing_item1_title)).getText().toString());

        // While playing, the play control toggles the service into pause.
        player.findViewById(R.id.player_music_play_control).performClick();
        assertTrue(binder.isPaused());
        // Next moves the queue position from 0 to 1. The title text follows only after the looper
        // has run.
        player.findViewById(R.id.player_music_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, binder.getQueuePosition());
        assertEquals("Song B", ((TextView) player.findViewById(R.id.playing_item1_title)).getText().toString());

        player.findViewById(R.id.title_bar_right).performClick();
        // Two simulated seconds let the work posted for showing the queue finish before its
        // visibility and row count are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView queue = (ListView) player.findViewById(R.id.player_music_playlist);
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_music_playlist_container).getVisibility());
        assertEquals(2, queue.getAdapter().getCount());

        player.findViewById(R.id.player_equalize).performClick();
        Dialog presets = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) presets.findViewById(R.id.dialog_list);
        // The dialog lists one row more than the three presets the shadow reports. Row 1 carries
        // the displayed name for preset 1.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("古典", rows.getAdapter().getItem(1));
        shadowOf(rows).performItemClick(1);
        // The choice is confirmed with the save button before the preset is read.
        presets.findViewById(R.id.dialog_text_save).performClick();
        // The equalizer is looked up by the service's audio session id, so it is the one tied to
        // the playing audio.
        Equalizer equalizer = AudioEffectController.getEqualizerObj(binder.getSessionId());
        assertEquals(1, equalizer.getCurrentPreset());

        // the player closes and the service ends; the next session's effects follow the saved preset
        screen.pause().stop().destroy();
        service.onDestroy();
        MusicPlayService next = Launcher.bindPlayService();
        IMusicPlayService nextBinder = IMusicPlayService.Stub.asInterface(next.onBind(new Intent(app, MusicPlayService.class)));
        // The preset is read through the new service's binder and session id.
        assertEquals(1, AudioEffectController.getEqualizerObj(nextBinder.getSessionId()).getCurrentPreset());
    }
}

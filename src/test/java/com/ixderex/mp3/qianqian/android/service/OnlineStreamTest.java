/*
 * Checks online playback end to end against the server held by the rule. A song streamed through
 * MusicPlayService must land byte for byte in the cache file. It must be copied into the library
 * only after save-while-listening is switched on. A MusicDownloadTask cut mid-stream must finish
 * the same file on resume. Each test starts from MediaEnv.setUp, and MediaEnv.songFile supplies
 * the bytes the server serves, which the files are compared against.
 */
package com.ixderex.mp3.qianqian.android.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.business.Task;
import com.ixderex.mp3.qianqian.android.business.TaskListener;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.DownloadHelper;
import com.ixderex.mp3.qianqian.android.download.MediaEnv;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Online songs stream from the stand-in server into the cache file and, when asked, into the library. */
@RunWith(RobolectricTestRunner.class)
public class OnlineStreamTest {

    /**
     * A fresh server for each test; server.get() gives its base URL and is the source of the
     * expected song bytes.
     */
    @Rule
    public final Launcher.Server server = new Launcher.Server();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = MediaEnv.setUp();
    }

    @Test
    public void anOnlineSongPlaysFromTheCacheAndIsSavedWhileListening() throws Exception {
        MusicPlayService service = MediaEnv.playOnline("晨光", 1001);
        // The test drives the service through the IMusicPlayService binder returned by onBind, the
        // way a client would.
        IMusicPlayService binder = IMusicPlayService.Stub.asInterface(service.onBind(new Intent(app, MusicPlayService.class)));
        // The cache name is built from the song id 1001 and the bitrate 128, with a .cache suffix.
        File cache = new File(StreamPlayer.CACHE_PATH2 + "1001-128.cache");
        // Waits up to 10000 ms for the file to appear; the next assertion then requires it to
        // already hold the whole song.
        Launcher.waitFor(cache::exists, 10000);
        byte[] song = MediaEnv.songFile(server.get(), 1001);
        assertArrayEquals(song, Files.readAllBytes(cache.toPath()));
        assertEquals("晨光", binder.getAudioName());
        assertTrue(binder.isPlaying() && binder.duration() > 0);
        String saved = DownloadHelper.DEFAULT_DL_SUBDIR + "/林悦-晨光-晨光.mp3";
        // With the preference still off, streaming writes nothing under the download folder.
        assertFalse(new File(saved).exists());

        // with save-while-listening on, playing it again keeps the cached song in the library
        PreferencesController.getPreferences(app).setOnlineListenStrategy(true);
        // Stepping forward and back starts the song anew, so it is streamed again while the save
        // preference is on.
        binder.next(true);
        binder.prev();
        // The copy counts as saved once the library has a row for that path; the title is then
        // read from that row.
        Launcher.waitFor(() -> MediaEnv.libraryTitle(saved) != null, 10000);
        assertEquals("晨光", MediaEnv.libraryTitle(saved));
        assertArrayEquals(song, Files.readAllBytes(new File(saved).toPath()));
    }

    @Test
    public void anInterruptedStreamResumesWithARangeRequest() throws Exception {
        // There is no .cache suffix here, because the task writes exactly the path it is given, as
        // the length check below shows.
        String file = StreamPlayer.CACHE_PATH2 + "1006-128";
        List<String> events = new CopyOnWriteArrayList<>();
        // A one-slot array lets the listener, which is built before the task exists, reach the
        // task to cancel it.
        final MusicDownloadTask[] task = new MusicDownloadTask[1];
        task[0] = new MusicDownloadTask(server.get().baseUrl() + "/media/1006_128.mp3", file, 1006, new TaskListener() {
            public void taskProgress(Task<?> t, long progress, long total) {
                // Only the first progress report cuts the transfer, so the resumed run is allowed
                // to go to the end.
                if (events.isEmpty()) {
                    events.add("cut at " + progress);
                    task[0].cancelTask(); // the network went away
                }
            }
            public void taskCancelled(Task<?> t, Object obj) {
            }
            public void taskStarted(Task<?> t, boolean cache) {
            }
            public void handleError(int code) {
                events.add("error " + code);
            }
            public void taskFailed(Task<?> t, Throwable e) {
                events.add("failed");
            }
            public void taskCompleted(Task<?> t, Object obj) {
                events.add("completed");
            }
        }, 0, "128");
        task[0].startTask();
        // run() is called on the test thread, so the cancelled transfer is over when it returns.
        task[0].run();
        byte[] song = MediaEnv.songFile(server.get(), 1006);
        // The file must already have the song's full length although the transfer was cut. The cut
        // must also be the only event so far, because cancelling reports neither failure, error
        // nor completion.
        assertTrue(new File(file).length() == song.length && events.size() == 1);

        // Resuming must continue from the bytes already written and end in taskCompleted, the
        // second event.
        task[0].resume();
        task[0].run();
        assertEquals("completed", events.get(1));
        assertArrayEquals(song, Files.readAllBytes(new File(file).toPath()));
    }
}

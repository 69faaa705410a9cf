/*
 * Runs LocalPlayer on lossless files and checks that decoder failures reach the OnErrorListener
 * from the play thread, so the test waits on a queue rather than reading state right after start.
 * It also checks that a new data source resets the position left by a seek.
 */
package com.ixderex.mp3.qianqian.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixderex.mp3.qianqian.android.Launcher;

/** A lossless file goes to the native "lossless" library on a play thread; its answer comes back as an error. */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayerTest {

    @Rule
    public final Launcher.Singletons singletons = new Launcher.Singletons();

    @Test
    public void aFlacFileIsHandedToTheNativeDecoderAndItsErrorReported() throws Exception {
        File flac = File.createTempFile("song", ".flac");
        // The file holds only the four-byte marker that FLAC streams begin with, with nothing
        // after it, so the decoder rejects its format.
        Files.write(flac.toPath(), new byte[] {'f', 'L', 'a', 'C'});
        LocalPlayer player = new LocalPlayer(RuntimeEnvironment.getApplication());
        final BlockingQueue<Integer> errors = new ArrayBlockingQueue<>(4);
        player.setOnErrorListener(new LocalPlayer.OnErrorListener() {
            @Override
            public boolean onError(int what, int extra, boolean isLossless) {
                // Lossless errors are queued unchanged and others negated, so the positive code
                // asserted below also proves isLossless was true.
                errors.add(isLossless ? what : -what);
                return true;
            }
        });
        player.setDataSource(flac.getPath(), true);
        player.start();
        // poll waits up to 10 seconds because the error arrives from the play thread.
        assertEquals(Integer.valueOf(LocalPlayer.LIBLOSSLESS_ERR_FORMAT), errors.poll(10, TimeUnit.SECONDS));
        assertFalse(player.isPlaying());

        // A path with no file behind it gives the no-file code instead.
        player.setDataSource(flac.getPath() + ".missing.flac", true);
        player.start();
        assertEquals(Integer.valueOf(LocalPlayer.LIBLOSSLESS_ERR_NOFILE), errors.poll(10, TimeUnit.SECONDS));

        // a seek in one lossless song does not carry over to the next
        player.seek(30000);
        player.setDataSource(flac.getPath(), true);
        assertEquals(0L, player.position());
    }
}

/*
 * Checks how ProductFromHelper keeps the install channel in an XML file in the files dir. The
 * first run records the channel shipped in assets with the current version code. A record from an
 * older version keeps its channel but gets the new version code. A record whose version code
 * cannot be read falls back to the shipped channel. checkFrom re-reads the file on the existing
 * instance.
 */
package com.ixderex.mp3.qianqian.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixderex.mp3.qianqian.android.Launcher;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductFromHelperTest {

    @Rule
    public final Launcher.Singletons singletons = new Launcher.Singletons();

    @Test
    public void channelOfTheFirstInstallIsKeptAcrossUpdates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File saved = new File(app.getFilesDir(), ProductFromHelper.DEST_NAME);
        int version = WindowControl.getVersionCode(app);

        // first start: the channel shipped in assets/channel is recorded with the version
        assertEquals("1413b", ProductFromHelper.getInstance(app).getFrom());
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("<from>1413b</from><versionCode>" + version + "<"));

        // an older install's record keeps its channel and gets the new version
        FileWriter older = new FileWriter(saved);
        // version - 1 makes the record look like one written before an update.
        older.write("<channel><from>old7</from><versionCode>" + (version - 1) + "</versionCode></channel>");
        older.close();
        ProductFromHelper helper = ProductFromHelper.getInstance(app);
        helper.checkFrom();
        assertEquals("old7", helper.getFrom());
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("<from>old7</from><versionCode>" + version + "<"));

        // a damaged record falls back to the shipped channel
        Files.write(saved.toPath(), "<channel><from>x</from><versionCode>abc</versionCode></channel>".getBytes());
        helper.checkFrom();
        assertEquals("1413b", helper.getFrom());
    }
}

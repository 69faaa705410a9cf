package com.ixderex.mp3.qianqian.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.NowPlaylistSingleton;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

/** J10: an online song streams from the stand-in server into the cache and is kept. */
@RunWith(RobolectricTestRunner.class)
public class OnlineStreamTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Launcher.resetSingletons();
        server = StubServer.startAsProxy(0);
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(14000, 0));
        LocalController.checkSdcardFolder();
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.ixderex.mp3.qianqian.android.utils.Config.DEBUG_MODE = true;
        java.lang.reflect.Field f = com.ixderex.mp3.qianqian.android.utils.MyLogger.class.getDeclaredField("sIsLoggerEnable"); f.setAccessible(true); f.set(null, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anOnlineSongStreamsIntoTheCache() throws Exception {
        PreferencesController.getPreferences(app).setOnlineListenStrategy(true);
        ArrayList<BaiduMp3MusicFile> list = new OnlineDataController(app).searchKeywordForList("Harbor Lights", 0, 10);
        NowPlaylistSingleton.getInstance().setBaiduMp3MusicFiles(list);
        MusicPlayService service = Robolectric.buildService(MusicPlayService.class).create().get();
        IMusicPlayService binder = IMusicPlayService.Stub.asInterface(service.onBind(new Intent(app, MusicPlayService.class)));
        long[] ids = new long[list.size()];
        int pos = -1;
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).mIdInMusicInfo;
            if (list.get(i).mId_1 == 1004) pos = i;
        }
        binder.openAllUrls(ids, pos, "test");
        File cache = new File(StreamPlayer.CACHE_PATH2 + "1004-128");
        Launcher.waitFor(() -> binder_isPlaying(binder), 10000);
        System.out.println("REQ " + server.requests());
        System.out.println("cache " + cache + " " + cache.length());
        Launcher.waitFor(() -> new File(StreamPlayer.CACHE_PATH2 + "1004-128.cache").exists(), 10000);
    }

    private static boolean binder_isPlaying(IMusicPlayService b) {
        try {
            return b.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }
}

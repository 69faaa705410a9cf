/*
 * Builds the device state shared by the lyric, streaming and download tests, plus helpers those
 * tests call. setUp must run first: it mounts the card, registers free space, creates and empties
 * the app folders, gives every media source a three-minute length, registers this class as the
 * "media" provider and selects Wi-Fi. network switches the connection kind. search and playOnline
 * go through the online controller and the bound play service. songFile fetches raw bytes from the
 * test server, and libraryTitle reads the app's own library. The call override answers the scanner
 * request, so a scanned download becomes a MediaStore audio row.
 */
package com.ixderex.mp3.qianqian.android.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixderex.mp3.qianqian.android.Launcher;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.NowPlaylistSingleton;
import com.ixderex.mp3.qianqian.android.controller.OnlineDataController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TestMediaStore;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayService;
import com.ixderex.mp3.qianqian.android.service.MusicPlayService;
import com.ixderex.mp3.qianqian.android.service.StreamPlayer;
import com.ixderex.mp3.qianqian.android.utils.FlowRateManagement;

import java.io.File;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The device around the lyric, streaming and download tests: a mounted card with free space and the
 * app's folders, a connected network of a kind, and a media store whose scanner adds the scanned file.
 */
public class MediaEnv extends TestMediaStore {

    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage state and block stats are set before checkSdcardFolder runs, so it works against
        // a mounted card with space: 100000 blocks, 50000 of them free and 50000 available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        LocalController.checkSdcardFolder();
        // folders fixed when the classes loaded (in an earlier test's card): emptied of that test's songs
        for (File dir : new File[] {DownloadHelper.DOWNLOAD_DIRECTORY, new File(StreamPlayer.CACHE_PATH2)}) {
            dir.mkdirs();
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
        // One provider answers for every data source, so any path or URL opens with a 180000 ms
        // duration and no preparation delay without registering each file.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Creates an instance of this class under the "media" authority used by MediaStore URIs,
        // so queries, inserts and scanner calls reach TestMediaStore and the call override below.
        Robolectric.buildContentProvider(MediaEnv.class).create("media");
        // Wi-Fi is the default connection; a test calls network again to switch to mobile.
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        return app;
    }

    /** Makes the active network connected Wi-Fi or mobile and lets the traffic meter see it. */
    public static void network(int type, String name) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so the name is written into the field by reflection for
        // code that reads getTypeName.
        ReflectionHelpers.setField(info, "mTypeName", name);
        shadowOf(cm).setActiveNetworkInfo(info);
        // Runs after the active info is replaced, so the traffic meter reads the new connection
        // rather than the one it saw before.
        FlowRateManagement.refreshNetwork();
    }

    /** Online songs found by a search, as an online list hands them over. */
    public static ArrayList<BaiduMp3MusicFile> search(String query) {
        // Asks for the first page, offset 0, with up to 10 results.
        return new OnlineDataController(RuntimeEnvironment.getApplication()).searchKeywordForList(query, 0, 10);
    }

    /** Plays one song of a search's list the way an online list does, through the bound play service. */
    public static MusicPlayService playOnline(String query, long songId) throws Exception {
        ArrayList<BaiduMp3MusicFile> list = search(query);
        // The list goes into the now-playing singleton before the service opens it, as an online
        // list does.
        NowPlaylistSingleton.getInstance().setBaiduMp3MusicFiles(list);
        MusicPlayService service = Launcher.bindPlayService();
        // ids hold each song's mIdInMusicInfo, the value handed to the service queue, while the
        // song to start is matched by mId_1. pos stays -1 when no song matches, and the last match
        // wins on duplicates.
        long[] ids = new long[list.size()];
        int pos = -1;
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).mIdInMusicInfo;
            pos = list.get(i).mId_1 == songId ? i : pos;
        }
        // The stub is taken straight from onBind, so the call runs in-process on the service
        // without a bind round trip.
        IMusicPlayService.Stub.asInterface(service.onBind(new Intent(RuntimeEnvironment.getApplication(),
                MusicPlayService.class))).openAllUrls(ids, pos, "test");
        return service;
    }

    /** A song's file (128 kbit/s) as the stand-in server serves it, fetched past the proxy. */
    public static byte[] songFile(StubServer server, long id) throws Exception {
        // Proxy.NO_PROXY keeps a system proxy setting from redirecting the request. The path is
        // the id followed by "_128.mp3", so id 42 gives /media/42_128.mp3.
        try (InputStream in = new URL(server.baseUrl() + "/media/" + id + "_128.mp3").openConnection(Proxy.NO_PROXY).getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The library row (musicInfo) of a file, or null. */
    public static String libraryTitle(String path) {
        // Matches the _data path column and returns the first row's title; a null cursor or no row
        // gives null.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                TingMp3DB.MusicInfoColumns.getContentUri(), new String[] {"title"}, "_data=?", new String[] {path}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The system scanner: a scanned file becomes an audio row named after the file. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // Only "scan_file" adds a row; any other method gets an empty Bundle.
        if ("scan_file".equals(method)) {
            File f = new File(arg);
            // Drops only the last extension: "a.b.mp3" becomes "a.b", and a name without a dot
            // stays whole.
            String name = f.getName().replaceFirst("\\.[^.]*$", "");
            // Artist and album are "<unknown>". Size and date come from the file on disk, with the
            // date in seconds (lastModified in milliseconds divided by 1000).
            long id = addSong(f.getPath(), name, "<unknown>", "<unknown>", f.length(), f.lastModified() / 1000);
            // The new row's content URI is returned under the EXTRA_STREAM key.
            out.putParcelable("android.intent.extra.STREAM",
                    android.content.ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
        }
        return out;
    }
}

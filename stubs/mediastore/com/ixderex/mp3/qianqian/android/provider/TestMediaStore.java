/*
 * Stand-in: the system's media store ("media" authority), which Robolectric does not have. One
 * audio table that the scanner's rows fill (the tests add them) and the program queries and changes
 * with its own SQL, as it would the system's on a phone. The start command installs it; built as
 * test sources, as stubs/server is.
 */
package com.ixderex.mp3.qianqian.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TestMediaStore extends ContentProvider {
    private SQLiteDatabase mDb;

    public static void install() {
        Robolectric.buildContentProvider(TestMediaStore.class).create("media");
    }

    /** Adds an audio row as the system scanner would and returns its MediaStore id. */
    public static long addSong(String path, String title, String artist, String album, long size, long dateAdded) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("_size", size);
        v.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
        v.put("title", title);
        v.put("title_key", title);
        v.put("date_added", dateAdded);
        v.put("date_modified", dateAdded);
        v.put("mime_type", "audio/mpeg");
        v.put("duration", 200000);
        v.put("artist", artist);
        v.put("artist_key", artist);
        v.put("album", album);
        v.put("album_key", album);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, _display_name TEXT,"
                + " title TEXT, title_key TEXT, date_added INTEGER, date_modified INTEGER, mime_type TEXT,"
                + " duration INTEGER, artist TEXT, artist_key TEXT, composer TEXT, album TEXT, album_key TEXT,"
                + " track INTEGER, year INTEGER, is_ringtone INTEGER, is_alarm INTEGER)");
        return true;
    }

    /** A uri ending in an id addresses that row only: "_id=?" with the id as the first argument. */
    private static String where(Uri uri, String selection) {
        if (!uri.getLastPathSegment().matches("\\d+")) {
            return selection;
        }
        return "_id=?" + (selection == null || selection.length() == 0 ? "" : " AND (" + selection + ")");
    }

    private static String[] args(Uri uri, String[] args) {
        if (!uri.getLastPathSegment().matches("\\d+")) {
            return args;
        }
        List<String> all = new ArrayList<String>(Arrays.asList(uri.getLastPathSegment()));
        all.addAll(Arrays.asList(args == null ? new String[0] : args));
        return all.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return mDb.query("audio", projection, where(uri, selection), args(uri, args), null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every insert goes into the one audio table whatever the uri, whereas the system media
        // store picks the table from the uri.
        return ContentUris.withAppendedId(uri, mDb.insert("audio", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mDb.update("audio", values, where(uri, selection), args(uri, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mDb.delete("audio", where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri, unlike the system media store, which answers with the MIME
        // type of the row or directory.
        return null;
    }
}

/*
 * Creates and versions the SQLite database of bound accounts: one table, website, with an
 * autoincrement id and text columns for the site name, user id, token and secret.
 */
package com.ixderex.mp3.qianqian.android.share;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The accounts table of the share sites: one row per bound site (name, userid, token, secret).
 */
public class WebsiteOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "website.db";
    /**
     * Raising this makes onUpgrade run, which empties the table.
     */
    private static final int DATABASE_VERSION = 1;

    public WebsiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE website (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT, userid TEXT, token TEXT, secret TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so every stored binding is lost and each site has to
        // be bound again.
        db.execSQL("DROP TABLE IF EXISTS website");
        onCreate(db);
    }
}

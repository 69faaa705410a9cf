/*
 * Serves a single SQLite database through a ContentProvider, holding local tracks, downloads,
 * cache entries, GIS, log and favourite records, playlists and radio history. URI_MATCHER turns
 * each path under the "TingMp3QIANQIAN" authority into an int code. query, insert, bulkInsert,
 * delete and update switch on that code to pick a table, and for single-row paths they build an
 * _id filter from a path segment. An insert to "music_merge" starts a sync:
 * mergeMediastoreToMusicInfo copies and prunes rows from the platform MediaStore audio table, then
 * scannerFolders walks the lossless directory. scannerFolders runs prescan, scannerFolder and
 * endScan in that order over the shared mFileCache and mScannerDir.
 */
package com.ixderex.mp3.qianqian.android.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.utils.DefaultCnToSpell;
import com.ixderex.mp3.qianqian.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.qianqian.android.utils.FileUtils;
import com.ixderex.mp3.qianqian.android.utils.FilenameUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Every public entry point fetches its database from mDbHelper on each call and picks the table
 * from the URI match code.
 */
public class TingMp3Provider extends ContentProvider {

	private static MyLogger mLogger = MyLogger.getLogger("TingMp3Provider");

	private SQLiteDatabase mDatabase;

	/**
	 * mCaseInsensitivePaths is final, so it has to be assigned here; no other code shown sets it.
	 */
	public TingMp3Provider() {
		mCaseInsensitivePaths = false;
	}

	/**
	 * Storage-type tokens compared in getStorageAudioCursor; only INTERNAL_CONTENT selects the
	 * internal MediaStore URI, and any other value, null included, falls back to the external one.
	 */
	static final String INTERNAL_CONTENT = "internalContent";
	
	/** externalContent */
	static final String EXTERNAL_CONTENT = "externalContent";

	/**
	 * Built in the static initializer with -1 as the no-match code, so an unknown URI lands in
	 * each switch's default branch.
	 */
	private static final UriMatcher URI_MATCHER;

	public static final String DATABASE_NAME = "TingMp3DB.db";

	/**
	 * Raising this number makes DatabaseHelper.onUpgrade drop and recreate every table, so all
	 * stored rows are lost on upgrade.
	 */
	public static final int DATABASE_VERSION = 3;

	/**
	 * Created in onCreate; the database file itself is opened lazily on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	private DatabaseHelper mDbHelper;

	/**
	 * Keyed by absolute file path. prescan fills it from lossless rows already stored,
	 * scannerFolder adds or marks files found on disk, and endScan turns each entry into a delete,
	 * insert or update and removes it.
	 */
	private HashMap<String, FileCacheEntry> mFileCache;
	
	/**
	 * Accepts directories so scannerFolder can recurse into them, and files whose lowercased
	 * extension, with a dot put in front, appears in losslessExtList; only list entries written
	 * with a leading dot can therefore match.
	 */
	private FileFilter fileFilter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			String ext = FilenameUtils.getExtension(pathname.getName().toLowerCase());
			return (losslessExtList.contains("." + ext) || pathname.isDirectory());
		}
	};

	/**
	 * Directory list from the latest scannerFolders call; endScan treats an unseen cached path
	 * under one of these directories as deleted from disk.
	 */
	private ArrayList<String> mScannerDir = null;

	private final boolean mCaseInsensitivePaths;

	/**
	 * prescan reads columns by position, so this order must stay in step with the four index
	 * constants below.
	 */
	private static final String[] AUDIO_PROJECTION = new String[] {
		MediaStore.Audio.AudioColumns._ID, // 0
		MediaStore.Audio.AudioColumns.DATA, // 1
		MediaStore.Audio.AudioColumns.DATE_MODIFIED, // 2
		"is_lossless" // 3
	};
	private static final int ID_AUDIO_COLUMN_INDEX = 0;

	private static final int PATH_AUDIO_COLUMN_INDEX = 1;

	private static final int DATE_MODIFIED_AUDIO_COLUMN_INDEX = 2;

	private static final int IS_LOSSLESS_COLUMN_INDEX = 3;

	/**
	 * Match codes returned by URI_MATCHER; every code must stay distinct because the same switch
	 * statements in query, insert, delete and update branch on them.
	 */
	public static final int MUSICINFO_TRACKS = 0;

	public static final int MUSICINFO_TRACK_ID = 1;

	public static final int DOWNLOAD_ITEMS = 4;

	public static final int DOWNLOAD_ITEM_ID = 5;

	public static final int MUSIC_MERGE = 3;

	/**
	 * Table names are used both in the SQL built here and in createTable and dropTable, so a
	 * rename has to reach all of them.
	 */
	public static final String TABLE_MUSICINFO = "musicInfo";

	public static final String TABLE_DOWNLOAD = "download";

	// save music path
	public static final int MUSICINFO_SAVEPATH = 6;

	// save music albums
	public static final int MUSICINFO_ALBUM = 17;

	// save music artist
	public static final int MUSICINFO_ARTIST = 16;

	public static final int CACHE_ITEMS = 7;

	public static final int CACHE_ITEM_ID = 8;

	public static final int CACHE_TOTAL = 9;

	public static final String TABLE_CACHE_ITEMS = "cacheItems";
	
	// GIS info
	public static final int GIS_DATAS = 10;

	public static final int GIS_DATAS_ID = 11;

	public static final String TABLE_GIS_DATAS = "gisdatas";
	
	// Log data
	public static final int LOG_DATAS = 12;

	public static final int LOG_DATAS_ID = 13;

	public static final String TABLE_LOG_DATAS = "logdatas";
	
	// fav data
	public static final int FAV_DATAS = 14;
	
	public static final int FAV_DATAS_ID = 15;
	
	public static final String TABLE_FAV_DATAS = "favdatas";
	
	private static final int PLAYLISTS = 18;

	private static final int PLAYLISTS_ID = 19;

	private static final int PLAYLIST_MEMBERS = 20;

	private static final int PLAYLIST_MEMBERS_ID = 21;
	
	public static final String TABLE_PLAYLIST_DATAS = "playlistdatas";
	
	public static final String TABLE_PLAYLIST_MEMBER_DATAS = "playlistmemberdatas";

	/**
	 * Trigger names shared by createTable and dropTable.
	 */
	public static final String TRIGGER_MUSIC_CLEANUP = "music_cleanup";

	public static final String TRIGGER_PLAYLIST_CLEANUP = "playlist_cleanup";
	
	private static final int RADIOSINGERS_DATES = 22;
	
	private static final int RADIOSINGERS_DATES_ID = 23;
	
	public static final String TABLE_RADIOSINGERS="radiosingers";
	
	private static final int RADIORECENTLY_DATES = 24;
	
	private static final int RADIORECENTLY_DATES_ID = 25;
	
	public static final String TABLE_RADIO_RECENTLYLISTEN="radiorecentlylisten";

	/**
	 * Source list for losslessExtList and losslessExtStr, filled in the static block below.
	 */
	private static String[] losslessExt = FileUtils.LOSSLESS_EXTS;

	/**
	 * Lowercased copy of the lossless extensions, so fileFilter can compare a lowercased extension
	 * without caring about case.
	 */
	private static ArrayList<String> losslessExtList = new ArrayList<String>();

	private Context mContext;

	private static String losslessExtStr = "";

	static {
		// Runs once when the class loads, before any instance uses fileFilter.
		for (String tmp : losslessExt) {
			losslessExtList.add(tmp.toLowerCase());
			losslessExtStr = "'"
					+ (tmp.startsWith(".") ? tmp.substring(1) : tmp) + "',";
		}
	}

	static {
		// UriMatcher's constructor argument is the code for the root path; -1 matches the no-match
		// result.
		URI_MATCHER = new UriMatcher(-1);
		// For "local/musicInfo/#" the id is path segment 2 (local, musicInfo, id), which query and
		// delete read; the other "/#" paths carry the id at segment 1.
		URI_MATCHER.addURI("TingMp3QIANQIAN", "local/musicInfo", MUSICINFO_TRACKS);
		URI_MATCHER.addURI("TingMp3QIANQIAN", "local/musicInfo/#",
				MUSICINFO_TRACK_ID);
		URI_MATCHER.addURI("TingMp3QIANQIAN", TABLE_DOWNLOAD, DOWNLOAD_ITEMS);
		URI_MATCHER
				.addURI("TingMp3QIANQIAN", TABLE_DOWNLOAD + "/#", DOWNLOAD_ITEM_ID);
		URI_MATCHER.addURI("TingMp3QIANQIAN", "music_merge",
				MUSIC_MERGE);
		URI_MATCHER.addURI("TingMp3QIANQIAN", "cache_items", CACHE_ITEMS);
		URI_MATCHER.addURI("TingMp3QIANQIAN", "cache_items/#", CACHE_ITEM_ID);
		URI_MATCHER.addURI("TingMp3QIANQIAN", "total_cache", CACHE_TOTAL);

		URI_MATCHER.addURI("TingMp3QIANQIAN", "local/musicpath", MUSICINFO_SAVEPATH);
		URI_MATCHER.addURI("TingMp3QIANQIAN", "local/artist", MUSICINFO_ARTIST);
		URI_MATCHER.addURI("TingMp3QIANQIAN", "local/album", MUSICINFO_ALBUM);
		//GIS
		URI_MATCHER.addURI("TingMp3QIANQIAN", "gis_datas", GIS_DATAS);
		URI_MATCHER.addURI("TingMp3QIANQIAN", "gis_datas/#", GIS_DATAS_ID);
		//LOG
		URI_MATCHER.addURI("TingMp3QIANQIAN", "log_datas", LOG_DATAS);
		URI_MATCHER.addURI("TingMp3QIANQIAN", "log_datas/#", LOG_DATAS_ID);
		//FAV
		URI_MATCHER.addURI("TingMp3QIANQIAN", "fav_datas", FAV_DATAS);
		URI_MATCHER.addURI("TingMp3QIANQIAN", "fav_datas/#", FAV_DATAS_ID);
		
		// Playlist
		URI_MATCHER.addURI("TingMp3QIANQIAN", "playlists", PLAYLISTS);
		URI_MATCHER.addURI("TingMp3QIANQIAN", "playlists/#", PLAYLISTS_ID);
		// Member paths carry the playlist id at segment 1 and a second number at segment 3, which
		// delete reads as a music_id and update reads as a play position.
		URI_MATCHER.addURI("TingMp3QIANQIAN", "playlists/#/members", PLAYLIST_MEMBERS);
		URI_MATCHER.addURI("TingMp3QIANQIAN", "playlists/#/members/#", PLAYLIST_MEMBERS_ID);

		URI_MATCHER.addURI("TingMp3QIANQIAN", "radio_singer_items", RADIOSINGERS_DATES);
		URI_MATCHER.addURI("TingMp3QIANQIAN", "radio_singer_items/#", RADIOSINGERS_DATES_ID);
		URI_MATCHER.addURI("TingMp3QIANQIAN", "radio_resently_items", RADIORECENTLY_DATES);
		// Matches the literal word "deleteid", not a number: delete uses this code to remove rows
		// by track name passed as the where argument, and insert handles it the same as the list
		// URI.
		URI_MATCHER.addURI("TingMp3QIANQIAN", "radio_resently_items/deleteid", RADIORECENTLY_DATES_ID);
	}

	/**
	 * Only builds the helper, so returning true here does not mean the database opened; a schema
	 * failure first shows up on the first query or write.
	 */
	@Override
	public boolean onCreate() {
		mContext = getContext();

		String dbFile = DATABASE_NAME;
		mDbHelper = new DatabaseHelper(mContext, dbFile, DATABASE_VERSION);
		return true;
	}

	/**
	 * Most codes configure the builder and fall through to one shared query that applies groupBy,
	 * sort and limit and sets a notification URI. The download, radio-singer and recently-listened
	 * codes return early with a ReadOnlyCursorWrapper, no limit and no notification URI.
	 * MUSIC_MERGE and unknown URIs return null, and an exception in the shared query is printed
	 * and yields null.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sort) {
		int match = URI_MATCHER.match(uri);
		mLogger.d("+++query,url:" + uri + ",table:" + match);
		if (match == MUSIC_MERGE) {
			mLogger.d("+++query ,merge mediastore data!!");
			return null;
		}
		Cursor ret = null;
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		if (db == null)
		{
			return null;
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Optional "limit" query parameter, e.g. "local/musicInfo?limit=20" passes "20" as the SQL
		// LIMIT; the aggregate cases below set it back to null.
		String limit = uri.getQueryParameter("limit");
		String groupBy = null;
		switch (match) {
		case MUSICINFO_TRACKS:
			if (sort == null || sort.length() == 0) {
				sort = "title_key";
			}
			// An empty group-by string is treated by SQLiteQueryBuilder as no GROUP BY clause, the
			// same as null.
			groupBy = "";
			qb.setTables(TABLE_MUSICINFO);
			break;
		case MUSICINFO_TRACK_ID:
			qb.setTables(TABLE_MUSICINFO);
			// Segment 2 is the numeric id from "local/musicInfo/#"; UriMatcher's "#" ensures it is
			// digits before it is concatenated into SQL.
			qb.appendWhere("_id=" + uri.getPathSegments().get(2));
			break;
		case DOWNLOAD_ITEMS:
			if (sort == null || sort.length() == 0) {
				sort = "added_time DESC";
			}
			qb.setTables(TABLE_DOWNLOAD);
			// The download list ignores the limit parameter and is returned without a notification
			// URI.
			ret = qb.query(db, projection, selection, selectionArgs, null,
					null, sort,null);
			if (ret != null) {
				ret = new ReadOnlyCursorWrapper(ret);
			}
			return ret;
		case CACHE_ITEMS:
			if (sort == null || sort.length() == 0) {
				sort = "startup_time";
			}
			groupBy = "";
			qb.setTables(TABLE_CACHE_ITEMS);
			break;
		case CACHE_ITEM_ID:
			qb.setTables(TABLE_CACHE_ITEMS);
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case MUSICINFO_SAVEPATH:
			// The projection map translates the caller's column names into SQL expressions;
			// grouping by save_path gives one row per folder, e.g. three tracks in one folder give
			// one row with number_of_tracks 3, and _id comes from whichever row SQLite picks
			// inside the group.
			HashMap<String, String> unique = new HashMap<String, String>();
			unique.put("_id", "_id");
			unique.put("save_path", "save_path");
			unique.put("number_of_tracks",
					"count(save_path) AS number_of_tracks");
			groupBy = "save_path";
			limit = null;
			qb.setTables(TABLE_MUSICINFO);
			qb.setProjectionMap(unique);
			break;
			
		case MUSICINFO_ARTIST:
			// One row per distinct artist string, with number_of_tracks counting that artist's
			// tracks.
			HashMap<String, String> artists = new HashMap<String, String>();
			artists.put("_id", "_id");
			artists.put("artist", "artist");
			artists.put("artist_key", "artist_key");
			artists.put("artist_image", "artist_image");
			artists.put("number_of_tracks",
					"count(artist) AS number_of_tracks");

			groupBy = "artist";
			limit = null;
			qb.setTables(TABLE_MUSICINFO);
			qb.setProjectionMap(artists);
			break;	
		case MUSICINFO_ALBUM:
			// Grouped by album name alone, so albums with the same name from different artists or
			// folders collapse into one row.
			HashMap<String, String> albums = new HashMap<String, String>();
			albums.put("_id", "_id");
			albums.put("album", "album");
			albums.put("album_key", "album_key");
			albums.put("album_image", "album_image");
			albums.put("artist", "artist");
			albums.put("number_of_tracks",
					"count(album) AS number_of_tracks");

			groupBy = "album";
			limit = null;
			qb.setTables(TABLE_MUSICINFO);
			qb.setProjectionMap(albums);
			break;

		case CACHE_TOTAL:
			// No group-by here, so SUM folds the whole cache table into a single row; with no rows
			// SQLite returns NULL for the sum.
			HashMap<String, String> unique2 = new HashMap<String, String>();
			unique2.put("_id", "_id");
			unique2.put("total_cache_size",
					"SUM(download_size) AS total_cache_size");
			limit = null;
			qb.setTables(TABLE_CACHE_ITEMS);
			qb.setProjectionMap(unique2);
			break;
			//GIS
		case GIS_DATAS:
			if (sort == null || sort.length() == 0) {
				sort = "added_time";
			}
			groupBy = "";
			qb.setTables(TABLE_GIS_DATAS);
			break;
		case GIS_DATAS_ID:
			qb.setTables(TABLE_GIS_DATAS);
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
			
			//LOg
		case LOG_DATAS:
			if (sort == null || sort.length() == 0) {
				sort = "added_time";
			}
			groupBy = "";
			qb.setTables(TABLE_LOG_DATAS);
			break;
		case LOG_DATAS_ID:
			qb.setTables(TABLE_LOG_DATAS);
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
			//Fav
		case FAV_DATAS:
			qb.setTables(TABLE_FAV_DATAS);
			break;
		case FAV_DATAS_ID:
			qb.setTables(TABLE_FAV_DATAS);
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
			
		case PLAYLISTS:
			qb.setTables(TABLE_PLAYLIST_DATAS);
			break;

		case PLAYLISTS_ID:
			qb.setTables(TABLE_PLAYLIST_DATAS);
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case PLAYLIST_MEMBERS:
			// Both joined tables have an _id column, so a bare "_id" in the caller's projection is
			// rewritten in place to the member table's _id; this changes the caller's own array.
			mLogger.d("+++query,url:"+uri+",id:"+uri.getPathSegments().get(1));
			if (projection != null) {
				for(int i=0;i<projection.length;i++)
				{
					if(projection[i].equals("_id"))
					{
						projection[i] = TABLE_PLAYLIST_MEMBER_DATAS + "._id AS _id";
					}
						
				}
			}
			// Implicit join of members to tracks, filtered to the playlist id from segment 1; the
			// caller's selection is ANDed onto this clause.
			qb.setTables(TABLE_PLAYLIST_MEMBER_DATAS + ", " + TABLE_MUSICINFO);
			qb.appendWhere(TABLE_MUSICINFO + "._id = music_id AND playlist_id = "
					+ uri.getPathSegments().get(1));
			break;
			
		case PLAYLIST_MEMBERS_ID:
			// Returns the musicInfo track whose _id is segment 3, not the playlist member row.
			qb.setTables(TABLE_MUSICINFO);
			qb.appendWhere("_id=" + uri.getPathSegments().get(3));
			break;
				
		case RADIOSINGERS_DATES:
			qb.setTables(TABLE_RADIOSINGERS);
			ret = qb.query(db, projection, selection, selectionArgs, null,
					null, sort,null);
			if (ret != null) {
				ret = new ReadOnlyCursorWrapper(ret);
			}
			return ret;

		case RADIOSINGERS_DATES_ID:
			break;
			
		case RADIORECENTLY_DATES:
			qb.setTables(TABLE_RADIO_RECENTLYLISTEN);
			// The caller's sort is replaced, so recently-listened rows always come back newest
			// first.
			sort = "date_listened DESC";
			ret = qb.query(db, projection, selection, selectionArgs, null,
					null, sort,null);
			if (ret != null) {
				ret = new ReadOnlyCursorWrapper(ret);
			}
			return ret;			
			
		default:
			mLogger.d("++unknown uri!");
			return null;
		}
		// Runs for every code that reached the end of the switch; on an exception ret stays null
		// and null is returned.
		try {
			ret = qb.query(db, projection, selection, selectionArgs, groupBy,
					null, sort, limit);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (ret != null) {
			// Lets observers of this URI be told when notifyChange is called for it.
			ret.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return ret;
	}

	// bulk insert 
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int match = URI_MATCHER.match(uri);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		int numInserted = 0;
		// Playlist member URIs go through InsertHelper with the playlist id taken from the URI.
		// Everything else goes row by row through insertInternal inside one transaction, with one
		// notification at the end.
		if(match == PLAYLIST_MEMBERS)
		{
			// The playlist path notifies on its own inside playlistBulkInsert.
			numInserted =playlistBulkInsert(db,uri,values);
		}
		else
		{
			db.beginTransaction();
			try {
				int len = values.length;
				for (int i = 0; i < len; i++) {
					// insertInternal asks mDbHelper for the writable database again and gets the
					// same connection, so each row joins the open transaction; since it catches
					// its own errors, a failed row does not roll back the others.
					insertInternal(uri, values[i]);
				}
				// Reports values.length even when some rows failed, because insertInternal reports
				// failure only as a null return, which is not checked here.
				numInserted = len;
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// One notification after the commit instead of one per row.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return numInserted;
	}
	
	/**
	 * 插入多个数据到playlist
	 */
	private int playlistBulkInsert(SQLiteDatabase db, Uri uri,ContentValues[] values) {
		mLogger.d("+++playlistBulkInsert,uri:"+uri);
		DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, TABLE_PLAYLIST_MEMBER_DATAS);
		int audioidcolidx =  helper.getColumnIndex("music_id");
		int playlistididx =  helper.getColumnIndex("playlist_id");
		int playorderidx =  helper.getColumnIndex("play_order");
		List<String> segments = uri.getPathSegments();
		// Segment 1 matched "#", so parseLong receives digits.
		long playlistId = Long.parseLong(segments.get(1));
		mLogger.d("+++playlistBulkInsert,playlistId:"+ playlistId);

		db.beginTransaction();
		int numInserted = 0;
		try 
		{
			int len = values.length;
			long audioid;
			int playorder;
			for (int i = 0; i < len; i++) 
			{
				// Clears the bindings left from the previous row before binding the next one.
				helper.prepareForInsert();
				audioid = ((Number) values[i].get("music_id")).longValue();
				helper.bind(audioidcolidx, audioid);
				helper.bind(playlistididx, playlistId);
				playorder = ((Number) values[i].get("play_order")).intValue();
				helper.bind(playorderidx, playorder);
				long rowId = helper.execute();
				mLogger.d("+++playlistBulkInsert,playlistId,"+playlistId+",audioid,"+audioid+",rowId:"+rowId);
			}
			numInserted = len;
			db.setTransactionSuccessful();
		} 
		finally 
		{
			db.endTransaction();
			// Releases the compiled statement after the transaction ends, on both success and
			// failure.
			helper.close();
		}
		getContext().getContentResolver().notifyChange(uri, null);
		
		return numInserted;
	}

	/**
	 * Notifies only when a row was created; the merge URI returns null, so it never triggers this
	 * notification.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri newuri = insertInternal(uri, initialValues);
		if (newuri != null) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return newuri;
	}

	/**
	 * Returns the new row's URI, or null when nothing was inserted; any exception, including one
	 * from the merge path, is printed and turns into null.
	 */
	private Uri insertInternal(Uri uri, ContentValues initialValues) {
		Uri newUri = null;
		try {
			int match = URI_MATCHER.match(uri);
			mLogger.d("+++insertInternal,uri:" + uri + ",match:" + match);
			// The merge and folder scan run inside this call on the caller's thread. Afterwards
			// LocalController.mIsLoading is cleared and the scan-finished broadcast is sent.
			if (match == MUSIC_MERGE) {
				Log.d("mMediaProviderObserver", "+++insertInternal ,merge mediastore data!!");
				mLogger.d("+++insertInternal ,merge mediastore data!!");
				loadingLocalData();
				LocalController.mIsLoading = false;
				Intent intent = new Intent("com.ixderex.mp3.android.ACTION_SCAN_FINISH");
				TingApplication.getAppContext().sendBroadcast(intent);
				return null;
			}		
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			switch (match) {
			case MUSICINFO_TRACKS:
				// SQLiteDatabase.insert returns -1 on failure, so only a positive row id produces
				// a URI.
				long rowId = db.insert(TABLE_MUSICINFO, "", initialValues);
				if (rowId > 0) {
					newUri = ContentUris
							.withAppendedId(uri, rowId);			
				}
				break;
			case DOWNLOAD_ITEMS:
				long now = System.currentTimeMillis();
				long id_download = db.insert(TABLE_DOWNLOAD, "", initialValues);
				if (id_download>0) {
					// The download row's URI is built from TingMp3DB's download content URI rather
					// than the request URI and is notified here; insert() then also notifies the
					// request URI.
					newUri = Uri.parse(TingMp3DB.DownloadItemColumns.getContentUri()+"/"+id_download);
					mContext.getContentResolver().notifyChange(newUri,
							null);
					mLogger.d("+++insert DOWNLOAD_ITEMS,newUri:" + newUri);
				}
				break;
			case CACHE_ITEMS:
				long id = db.insert(TABLE_CACHE_ITEMS, "", initialValues);
				if (id > 0) {
					newUri = ContentUris.withAppendedId(uri, id);
				}
				break;
			case GIS_DATAS:
				// The timestamp is written into the caller's ContentValues in place and replaces
				// any added_time the caller supplied; it is in milliseconds.
				initialValues.put("added_time", System.currentTimeMillis());
				id = db.insert(TABLE_GIS_DATAS, "", initialValues);
				if (id > 0) {
					newUri = ContentUris.withAppendedId(uri, id);
				}
				break;
			case LOG_DATAS:
				initialValues.put("added_time", System.currentTimeMillis());
				id = db.insert(TABLE_LOG_DATAS, "", initialValues);
				if (id > 0) {
					newUri = ContentUris.withAppendedId(uri, id);
				}
				break;
			case FAV_DATAS:
				id = db.insert(TABLE_FAV_DATAS, "", initialValues);
				if (id > 0) {
					newUri = ContentUris.withAppendedId(uri, id);
				}
				break;
			case PLAYLISTS:
				// Copied so the caller's values stay untouched; date_added is stored in seconds,
				// and "name" is passed as the null-column hack.
				ContentValues values = new ContentValues(initialValues);
				values.put("date_added", System.currentTimeMillis()/ 1000);
				rowId = db.insert(TABLE_PLAYLIST_DATAS, "name", values);
				mLogger.d("+++insertInternal,PLAYLISTS,rowId:" + rowId);
				if (rowId > 0) {
					newUri = ContentUris.withAppendedId(TingMp3DB.PlaylistColumns.getContentUri(), rowId);				
				}			
				break;
			case RADIOSINGERS_DATES:
				id = db.insert(TABLE_RADIOSINGERS, "", initialValues);
				if (id > 0) {
					newUri = ContentUris.withAppendedId(uri, id);
				}
				break;
			case RADIORECENTLY_DATES_ID:
			case RADIORECENTLY_DATES:
				// date_listened is stamped in seconds, and the "deleteid" URI inserts exactly like
				// the list URI.
				initialValues.put("date_listened", System.currentTimeMillis()/1000);
				id = db.insert(TABLE_RADIO_RECENTLYLISTEN, "", initialValues);
				if (id > 0) {
					newUri = ContentUris.withAppendedId(uri, id);
				}
				break;
				
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			newUri = null;
		}

		return newUri;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		// count stays 0 for unknown codes and when an exception is caught below. Only the track,
		// download and single playlist-member cases send a change notification.
		int count = 0;
		int match = URI_MATCHER.match(uri);
		mLogger.d("+++delete,uri:" + uri);
		try {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			switch (match) {
			case MUSICINFO_TRACKS:
				count = db.delete(TABLE_MUSICINFO, where, whereArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;

			case MUSICINFO_TRACK_ID: {
				// Parsing to long means only a number is put into the where clause built below.
				String segment = uri.getPathSegments().get(2);

				long ID = Long.parseLong(segment);
				String mywhere = "_id = " + ID;

				count = db.delete(TABLE_MUSICINFO, mywhere, null);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			}

			case DOWNLOAD_ITEMS:
				count = db.delete(TABLE_DOWNLOAD, where, whereArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;

			case CACHE_ITEMS:
				count = db.delete(TABLE_CACHE_ITEMS, where, whereArgs);
				break;

			case CACHE_ITEM_ID: {
				String segment = uri.getPathSegments().get(1);

				long ID = Long.parseLong(segment);
				String mywhere = "_id = " + ID;

				if (db != null) {
					count = db.delete(TABLE_CACHE_ITEMS, mywhere, null);
				}
				break;
			}
				//GIS
			case GIS_DATAS:
				count = db.delete(TABLE_GIS_DATAS, where, whereArgs);
				break;
			case GIS_DATAS_ID:
				String segment = uri.getPathSegments().get(1);
				long ID = Long.parseLong(segment);
				String mywhere = "_id = " + ID;
				count = db.delete(TABLE_GIS_DATAS, mywhere, null);
				break;
				//LOG
			case LOG_DATAS:
				if (db.isOpen()) {
					count = db.delete(TABLE_LOG_DATAS, where, whereArgs);
				}
				break;
			case LOG_DATAS_ID:
				segment = uri.getPathSegments().get(1);

				ID = Long.parseLong(segment);
				mywhere = "_id = " + ID;
				count = db.delete(TABLE_LOG_DATAS, mywhere, null);
				break;
			//FAV
			case FAV_DATAS:
				count = db.delete(TABLE_FAV_DATAS, where, whereArgs);
				break;
			case FAV_DATAS_ID:
				segment = uri.getPathSegments().get(1);
				ID = Long.parseLong(segment);
				mywhere = "_id = " + ID;
				count = db.delete(TABLE_FAV_DATAS, mywhere, null);
				break;
			//Playlist
			case PLAYLISTS:
				count = db.delete(TABLE_PLAYLIST_DATAS, where, whereArgs);
				break;
			case PLAYLISTS_ID:
				segment = uri.getPathSegments().get(1);
				ID = Long.parseLong(segment);
				mywhere = "_id = " + ID;
				count = db.delete(TABLE_PLAYLIST_DATAS, mywhere, null);
				break;
			case PLAYLIST_MEMBERS:
				// Removes every member row of the playlist named in segment 1; the caller's where
				// clause is ignored.
				count = db.delete(TABLE_PLAYLIST_MEMBER_DATAS, "playlist_id = "
						+ uri.getPathSegments().get(1), null);
				
				break;
			case PLAYLIST_MEMBERS_ID:
				// Deletes by music_id within the playlist, so every entry of that track in the
				// playlist is removed, not just one position.
				String id2 = uri.getPathSegments().get(3);

				String plid = uri.getPathSegments().get(1);

				count = db.delete(TABLE_PLAYLIST_MEMBER_DATAS, "playlist_id = " + plid + " AND "
						+ "music_id = " + id2, null);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
				
			case RADIOSINGERS_DATES:
				// The where argument carries a bare singer id, e.g. "42" deletes rows with
				// singerid = 42; a non-numeric value throws, which the catch turns into a return
				// of 0.
				ID = Long.parseLong(where);
				mywhere = "singerid = " + ID;
				count = db.delete(TABLE_RADIOSINGERS, mywhere, null);
				break;
				
			case RADIORECENTLY_DATES:
				// The where argument carries a count N, and the oldest N date_listened values are
				// deleted. For "5", the subquery takes the five smallest timestamps, and every row
				// sharing one of them is removed, so count can exceed 5.
				int deletecount = Integer.parseInt(where);
				mywhere = "date_listened in ( select date_listened from " + TABLE_RADIO_RECENTLYLISTEN + " order by date_listened limit 0," + deletecount + " )";
				mLogger.v("SQL:"+mywhere);
				count = db.delete(TABLE_RADIO_RECENTLYLISTEN, mywhere, null);
				break;
			
			case RADIORECENTLY_DATES_ID:
				mywhere = "trackname = ?";
				// Here the where argument is a track name, bound as a parameter instead of spliced
				// into the SQL.
				count = db.delete(TABLE_RADIO_RECENTLYLISTEN, mywhere, new String[] { String.valueOf(where) });
				break;
				
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	@Override
	public String getType(Uri url) {
		return "";
	}

	/**
	 * Unlike insert and delete there is no outer try, so SQL errors other than those in the
	 * download-list case reach the caller. Only the single-download case and the playlist move
	 * send notifications.
	 */
	@Override
	public int update(Uri uri, ContentValues initialValues,
			String userSelection, String[] userWhereArgs) {
		int count = 0;
		int match = URI_MATCHER.match(uri);
		mLogger.d("+++update,uri:"+uri+",match:"+match);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		switch (match) {
		case MUSICINFO_TRACKS:
			count = db.update(TABLE_MUSICINFO, initialValues,
					userSelection, userWhereArgs);
			
			Log.d("aa", "count is " + count);
			break;

		case DOWNLOAD_ITEMS:
			// SQLiteDatabase.update throws on an empty ContentValues, so an empty set is answered
			// with 0 without touching the database.
			if (initialValues.size() > 0) {
				try {
					count = db.update(TABLE_DOWNLOAD,
							initialValues, userSelection, userWhereArgs);
				} catch (Exception e) {
				}
			} else {
				count = 0;
			}
			break;
			
		case DOWNLOAD_ITEM_ID: {
			String segment = uri.getPathSegments().get(1);
			long ID = Long.parseLong(segment);
			String mywhere = "_id = " + ID;
			if (initialValues.size() > 0) {
				mLogger.d("+++DOWNLOAD_ITEM_ID,update ,mywhere:"+mywhere);
				count = db.update(TABLE_DOWNLOAD, initialValues,
						mywhere, null);
			} else {
				count = 0;
			}
			// Notifies even when nothing was updated.
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		}
		case CACHE_ITEMS: {
			count = db
					.update(TABLE_CACHE_ITEMS,
							initialValues, userSelection, userWhereArgs);
			break;
		}

		case CACHE_ITEM_ID: {
			String segment = uri.getPathSegments().get(1);
			long ID = Long.parseLong(segment);
			String mywhere = "_id = " + ID;
			count = db.update(TABLE_CACHE_ITEMS,
					initialValues, mywhere, null);
			break;
		}
		//GIS
		case GIS_DATAS:
			count = db.update(TABLE_GIS_DATAS,
					initialValues, userSelection, userWhereArgs);
			break;
		case GIS_DATAS_ID: {
			String segment = uri.getPathSegments().get(1);
			long ID = Long.parseLong(segment);
			String mywhere = "_id = " + ID;
			count = db.update(TABLE_GIS_DATAS,
					initialValues, mywhere, null);
			break;
		}
		//LOG
		case LOG_DATAS:
			count = db.update(TABLE_LOG_DATAS,
					initialValues, userSelection, userWhereArgs);
			break;
		case LOG_DATAS_ID: {
			String segment = uri.getPathSegments().get(1);
			long ID = Long.parseLong(segment);
			String mywhere = "_id = " + ID;
			count = db.update(TABLE_LOG_DATAS,
					initialValues, mywhere, null);
			break;
		}
		case FAV_DATAS:
			count = db.update(TABLE_FAV_DATAS,
					initialValues, userSelection, userWhereArgs);
			break;
		case FAV_DATAS_ID: {
			String segment = uri.getPathSegments().get(1);
			long ID = Long.parseLong(segment);
			String mywhere = "_id = " + ID;
			count = db.update(TABLE_FAV_DATAS,
					initialValues, mywhere, null);
			break;
		}
		case PLAYLISTS:
			count = db.update(TABLE_PLAYLIST_DATAS,
					initialValues, userSelection, userWhereArgs);
			break;
			
		case PLAYLISTS_ID: 
		{			
			String segment = uri.getPathSegments().get(1);
			long ID = Long.parseLong(segment);
			String mywhere = "_id = " + ID;
			count = db.update(TABLE_PLAYLIST_DATAS,
					initialValues, mywhere, null);
			break;
		}
		case PLAYLIST_MEMBERS:
			count = db.update(TABLE_PLAYLIST_MEMBER_DATAS,
					initialValues, userSelection, userWhereArgs);
			break;
			
		case PLAYLIST_MEMBERS_ID:
			 {
				// The "move" parameter reorders a playlist: segment 3 is the current play_order
				// and the play_order value is the target position; the caller must supply
				// play_order, or an IllegalArgumentException is thrown. Without "move", control
				// falls through into default and 0 is returned.
				String moveit = uri.getQueryParameter("move");
				if (moveit != null) {
					String key = "play_order";
					if (initialValues.containsKey(key) == false) {
						throw new IllegalArgumentException("Need to specify " + key
								+ " when using 'move' parameter");
					}
					int newpos = initialValues.getAsInteger(key);
					List<String> segments = uri.getPathSegments();
					long playlist = Long.valueOf(segments.get(1));
					int oldpos = Integer.valueOf(segments.get(3));
					mLogger.d("+++PLAYLIST_MEMBERS_ID,newPos:"+newpos+",oldPos:"+oldpos+",playlist:"+playlist);
					return movePlaylistEntry(db, playlist, oldpos, newpos);
				}
			}
		default:
			mLogger.d("++unknown uri!");
			break;
		}

		return count;
	}

	/**
	 * Moves one member within a playlist in three updates inside one transaction, using -1 as a
	 * parking value. Play orders in the playlist must be unique and non-negative for the result to
	 * be correct. Moving 2 to 5: row 2 becomes -1, rows 3 to 5 drop to 2 to 4, and -1 becomes 5.
	 * Moving 5 to 2: rows 2 to 4 rise to 3 to 5 instead. Returns |to - from| + 1, i.e. 4 in both
	 * examples, whatever rows exist.
	 */
	private int movePlaylistEntry(SQLiteDatabase db, long playlist, int from, int to) {
		// No move is needed, so 0 rows are reported and no notification is sent.
		if (from == to) {
			return 0;
		}
		db.beginTransaction();
		try {
			db.execSQL("UPDATE playlistmemberdatas" + " SET play_order=-1" + " WHERE play_order=" + from +
					" AND playlist_id=" + playlist);
			if (from < to) {
				db.execSQL("UPDATE playlistmemberdatas" + " SET play_order=play_order-1" +
						" WHERE play_order<=" + to +
						" AND play_order>" + from +
						" AND playlist_id=" + playlist);
			} else {				
				db.execSQL("UPDATE playlistmemberdatas" + " SET play_order=play_order+1" +
						" WHERE play_order>=" + to +
						" AND play_order<" + from +
						" AND playlist_id=" + playlist);
			}
			db.execSQL("UPDATE playlistmemberdatas" + " SET play_order=" + to +
					" WHERE play_order=-1" +
					" AND playlist_id=" + playlist);
			db.setTransactionSuccessful();
			Uri uri = TingMp3DB.PlaylistMemberColumns.getContentUri(playlist);
			// The notification is sent before endTransaction commits the change.
			getContext().getContentResolver().notifyChange(uri, null);
		} finally {
			db.endTransaction();
		}
		int numlines = Math.abs(to - from) + 1;	
		
		return numlines;
	}
	
	
	/**
	 * State for one lossless file during a scan. mRowId 0 means no database row yet.
	 * mSeenInFileSystem is set when scannerFolder finds the file. mLastModifiedChanged flags a
	 * timestamp that differs from the stored one.
	 */
	private static class FileCacheEntry {

		public long mRowId;

		public String mPath;

		public String mFileName;

		public String mMimeType;

		public long mFileSize;

		public long mLastModified;

		public boolean mSeenInFileSystem;

		public boolean mLastModifiedChanged;

		/**
		 * mFileName, mMimeType and mFileSize stay at Java defaults until scannerFolder finds the
		 * file on disk.
		 */
		FileCacheEntry(long rowId, String path, long lastModified) {
			mRowId = rowId;
			mPath = path;
			mLastModified = lastModified;
			mSeenInFileSystem = false;
			mLastModifiedChanged = false;
		}

		@Override
		public String toString() {
			return mPath;
		}
	}

	/**
	 * MediaStore merge first, then a scan of the lossless music directory alone.
	 */
	private void loadingLocalData() {
		mergeMediastoreToMusicInfo();
		ArrayList<String> path = new ArrayList<String>();
		path.add(EnvironmentUtilities.getTingLosslessMusicDirectory().getAbsolutePath());
		scannerFolders(path);
		
	}

	/**
	 * Incremental merge keyed on the newest date_added among non-lossless rows. With no such rows
	 * it imports all external MediaStore audio. Otherwise it deletes local rows whose MediaStore
	 * id no longer exists among MediaStore rows up to that date, then inserts MediaStore rows
	 * added after it. The lossless filter matters because endScan stores date_added in
	 * milliseconds, which would otherwise dominate the maximum.
	 */
	public void mergeMediastoreToMusicInfo() {
		mLogger.d("+++mergeMediastoreToMusicInfo,begin!!!");
		Log.d("mMediaProviderObserver", "+++mergeMediastoreToMusicInfo,begin!!!");
		long beginTime = System.currentTimeMillis();
		boolean islossLess = TingMp3DB.SURPPORT_LOSSLESS;// 是否支持无损
		StringBuilder querys = new StringBuilder();
		querys.append("SELECT MAX(date_added)");
		querys.append(" FROM ");
		querys.append(TABLE_MUSICINFO);
		querys.append(" WHERE ");
		querys.append("is_lossless");
		querys.append("=");
		querys.append(" 0 ");

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor cursor_query = null;
		try {
			cursor_query = db.rawQuery(querys.toString(), null);
		} catch (Exception e) {
			mLogger.d("++++raw query error!!");
		}
		long id = -1;
		// MAX always yields exactly one row, NULL when no rows match, which is mapped to -1.
		if ((cursor_query != null) && (cursor_query.getCount() != 0)) {
			int idColumn = cursor_query.getColumnIndex("MAX(date_added)");
			cursor_query.moveToFirst();
			if (cursor_query.isNull(idColumn)) {
				id = -1;
			} else {
				id = cursor_query.getLong(idColumn);
			}
		} else if (cursor_query == null) {
			mLogger
					.d("+++merge,first query get cursor ,null,,error???");
			return;
		}
		// Either the table has no MediaStore-sourced rows yet or the cursor was empty, so a full
		// import runs instead of the incremental path.
		if (id <= 0) {
			mLogger.d("+++merge,musicinfo has no data!!!");
			cursor_query.close();
			Cursor cursor_temp = getStorageAudioCursor("", EXTERNAL_CONTENT, null);
			if ((cursor_temp == null) || (cursor_temp.getCount() <= 0)) {
				mLogger.d("+++merge,mediaStore has no data too!!");
			} else {
				mergeMediastoreToMusicInfo(cursor_temp, true);
			}
			if (cursor_temp != null) {
				cursor_temp.close();
			}
			long endTime = System.currentTimeMillis();
			mLogger
					.d("+++mergeMediastoreToMusicInfo,cost time:"
							+ (endTime - beginTime));
			return;
		}
		cursor_query.close();
		mLogger.d("+++get maxDateAdded:" + id);
		if (id <= 0) {
			mLogger.d("+++get error maxDateAdded !!!");
			return;
		}

		StringBuilder selectString = new StringBuilder();
		selectString.append(MediaStore.MediaColumns.DATE_ADDED);
		selectString.append(" <= ");
		selectString.append(id);

		String[] mCursor_cols = new String[] { MediaStore.Audio.Media._ID,
				MediaStore.MediaColumns.DATE_ADDED };
		StringBuilder delSQL = new StringBuilder();
		Cursor cursorlocal = this.getStorageAudioCursor(selectString.toString(),EXTERNAL_CONTENT, mCursor_cols);
		// If MediaStore returns nothing up to the threshold, every row with a positive _id is
		// deleted, lossless rows included.
		if ((cursorlocal == null) || (cursorlocal.getCount() == 0)) {
			mLogger.d("+++cursorMs==null)||(cursorMs.getCount()==0)");
			delSQL.append("DELETE FROM ");
			delSQL.append(TABLE_MUSICINFO);
			delSQL.append(" WHERE ");
			delSQL.append("_id");
			delSQL.append("> 0 ");
			mLogger
					.d("+++delete all data ,sql:"
							+ delSQL.toString());
		} else {
			delSQL = new StringBuilder();
			delSQL.append("DELETE FROM ");
			delSQL.append(TABLE_MUSICINFO);
			delSQL.append(" WHERE ");
			delSQL.append("mediastore_id");
			delSQL.append(" NOT IN(");
			// The '-1' entry keeps the IN list non-empty and keeps rows stored with mediastore_id
			// -1, which endScan writes for lossless files.
			delSQL.append("'-1'");
			cursorlocal.moveToFirst();
			do {
				long locadId = cursorlocal.getLong(cursorlocal
						.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				delSQL.append(",");
				delSQL.append("'");
				delSQL.append(locadId);
				delSQL.append("'");
			} while (cursorlocal.moveToNext());
			delSQL.append(")");
			mLogger
					.d("+++delete some data ,sql:"
							+ delSQL.toString());
		}
		if (cursorlocal != null) {
			cursorlocal.close();
		}

		SQLiteDatabase db2 = mDbHelper.getWritableDatabase();
		if ((db2 != null) && db2.isOpen()) {
			db2.beginTransaction();
			// The cursor was closed above, so this deletion uses only the SQL text collected from
			// it.
			db2.execSQL(delSQL.toString());
			db2.setTransactionSuccessful();
			db2.endTransaction();
		}

		StringBuilder selectdata = new StringBuilder();
		// Only MediaStore rows newer than the threshold are added here, so rows already merged are
		// not inserted again.
		selectdata.append(MediaStore.MediaColumns.DATE_ADDED);
		selectdata.append(" > ");
		selectdata.append(id);
		Cursor cursor = getStorageAudioCursor(selectdata.toString(),EXTERNAL_CONTENT, null);
		if ((cursor == null) || (cursor.getCount() == 0)) {
			if (cursor == null) {
				mLogger.d("+++add mediastore data,,get null cursor!!");
			}
			mLogger.d("+++add mediastore data,no data!!");
		} else {
			mergeMediastoreToMusicInfo(cursor, false);
		}
		if (cursor != null) {
			cursor.close();
		}
		long endTime = System.currentTimeMillis();
		mLogger.d("+++mergeMediastoreToMusicInfo,cost time:"
				+ (endTime - beginTime));

	}

	/**
	 * 将mediastore数据merge到music表
	 */
	public void mergeMediastoreToMusicInfo(Cursor mediadata_cursor,boolean firstLoad) {

		if ((mediadata_cursor == null) || (mediadata_cursor.getCount() == 0)) {
			return;
		}

		mLogger
				.d("+++begin mergeMediastoreToMusicInfo,cursor count:"
						+ mediadata_cursor.getCount());

		int mIdx = mediadata_cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
		int mPathIdx = mediadata_cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		int mSizeIdx = mediadata_cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
		int mFileNameIdx = mediadata_cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
		int mSongNameIdx = mediadata_cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
		int mSongNameKeyIdx = mediadata_cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE_KEY);
		int mDateAddedIdx = mediadata_cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED);
		int mDateModified = mediadata_cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED);
		int mMimeTypeIdx = mediadata_cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
		int mDurationIdx = mediadata_cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
		int mArtistIdx = mediadata_cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
		int mArtistKeyIdx = mediadata_cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_KEY);
		int mComposerIdx = mediadata_cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.COMPOSER);
		int mAlbumIdx = mediadata_cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
		int mAlbumKeyIdx = mediadata_cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_KEY);
		int mTrackIdx = mediadata_cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK);
		int mYearIdx = mediadata_cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR);

		mediadata_cursor.moveToFirst();
		StringBuilder recordsQuery = null;

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// Returns before beginTransaction, so no transaction is left open on this path.
		if ((db == null) || (db.isOpen() == false)) {
			return;
		}
		db.beginTransaction();

		do {
			recordsQuery = new StringBuilder();
			recordsQuery.append("insert into ");
			recordsQuery.append(TABLE_MUSICINFO);
			recordsQuery
					.append("(_data,_size,_display_name,title,title_key,title_letter,date_added,date_modified,mime_type");
			recordsQuery
					.append(",duration,bookmark,artist,artist_key,composer,album,album_key");
			recordsQuery
					.append(",album_art,track,year,mediastore_id,lyric_path,last_playtime,play_times");
			recordsQuery.append(",is_lossless,artist_image,album_image,data_from,save_path,is_played)");
			recordsQuery.append(" values ('");
			recordsQuery.append(StringUtils.escapeSql(mediadata_cursor
					.getString(mPathIdx))).append("','");
			recordsQuery.append(mediadata_cursor.getLong(mSizeIdx)).append(
					"','");
			recordsQuery.append(StringUtils.escapeSql(mediadata_cursor
					.getString(mFileNameIdx))).append("','");
			recordsQuery.append(StringUtils.escapeSql(mediadata_cursor
					.getString(mSongNameIdx))).append("','");
			String mSongNameKey = StringUtils
					.escapeSql(TingMp3DB.keyFor(mediadata_cursor
							.getString(mSongNameIdx)));
			recordsQuery.append(mSongNameKey).append("','");
			// title_letter holds the first character of the escaped title key.
			recordsQuery.append(mSongNameKey.charAt(0)).append("','");
			recordsQuery.append(mediadata_cursor.getLong(mDateAddedIdx))
					.append("','");
			recordsQuery.append(mediadata_cursor.getLong(mDateModified))
					.append("','");
			recordsQuery.append(StringUtils.escapeSql(mediadata_cursor
					.getString(mMimeTypeIdx))).append("','");
			recordsQuery.append(mediadata_cursor.getLong(mDurationIdx))
					.append("','");
			recordsQuery.append("").append("','");// BOOKMARK
			recordsQuery.append(StringUtils.escapeSql(mediadata_cursor
					.getString(mArtistIdx))).append("','");
			recordsQuery.append(StringUtils.escapeSql(mediadata_cursor
					.getString(mArtistKeyIdx))).append("','");
			recordsQuery.append(StringUtils.escapeSql(mediadata_cursor
					.getString(mComposerIdx))).append("','");
			recordsQuery.append(StringUtils.escapeSql(mediadata_cursor
					.getString(mAlbumIdx))).append("','");
			recordsQuery.append(StringUtils.escapeSql(mediadata_cursor
					.getString(mAlbumKeyIdx))).append("','");
			recordsQuery.append("").append("','");
			recordsQuery.append(StringUtils.escapeSql(mediadata_cursor
					.getString(mTrackIdx))).append("','");
			recordsQuery.append(StringUtils.escapeSql(mediadata_cursor
					.getString(mYearIdx))).append("','");
			recordsQuery.append(mediadata_cursor.getLong(mIdx)).append("','");
			recordsQuery.append("").append("','");// LYRIC_PATH
			recordsQuery.append("").append("','");// LAST_PLAYTIME
			recordsQuery.append("").append("','");// PLAY_TIMES
			recordsQuery.append(0).append("','");// IS_LOSSLESS
			recordsQuery.append("").append("','");// ARTIST_IMAGE
			recordsQuery.append("").append("','");// ALBUM_IMAGE
			recordsQuery.append(0).append("','");// DATA_FROM
			try {
				String mPath_Temp = mediadata_cursor.getString(mPathIdx);
				if (StringUtils.isEmpty(mPath_Temp)) {
					// A continue inside do-while jumps to the moveToNext() condition, so the
					// half-built statement is dropped and the next row is processed.
					continue;
				}
				int mPathindex = mPath_Temp.lastIndexOf('/');
				if (mPathindex < 0) {
					continue;
				}
				// save_path is the parent directory, e.g. "/sdcard/Music/a.mp3" gives
				// "/sdcard/Music".
				String mPath = mPath_Temp.substring(0, mPathindex);
				recordsQuery.append(StringUtils.escapeSql(mPath)).append("','");// SAVE_PATH
				recordsQuery.append(0).append("')");
			} catch (Exception e1) {
				e1.printStackTrace();
				continue;
			}

			try {
				db.execSQL(recordsQuery.toString());
			} catch (Exception e) {
				mLogger.d("inset error:");
			}

		} while (mediadata_cursor.moveToNext());
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Maps the storage token to the internal or external MediaStore audio URI and delegates to the
	 * Uri overload.
	 */
	public Cursor getStorageAudioCursor(String filterstring, String storageType, String[] cols) {
		mLogger.d("+++getStorageAudioCursor,filterString:" + filterstring + ",storageType:" + storageType);
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		if (INTERNAL_CONTENT.equals(storageType)) {
			uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		}
		return getStorageAudioCursor(filterstring, uri, cols);
	}

	/**
	 * With no columns given, the 17 default columns are exactly those the merge reads with
	 * getColumnIndexOrThrow. Rows are sorted by _id. filterstring is the raw selection, with no
	 * arguments. A null resolver or an UnsupportedOperationException returns null.
	 */
	public Cursor getStorageAudioCursor(String filterstring, Uri uri, String[] cols) {
		Cursor cursor = null;
		String[] mCursorCols;
		if (cols != null && cols.length != 0) {
			mCursorCols = cols;
		} else {
			mCursorCols = new String[] { "_id", "_data", "_size", "_display_name", "title", "title_key",
					"date_added", "date_modified", "mime_type", "duration", "artist", "artist_key", "composer",
					"album", "album_key", "track", "year" };
		}
		String mSortOrder = "_id";
		String[] keywords = null;
		try {
			ContentResolver resolver = mContext.getContentResolver();
			if (resolver == null) {
				return cursor;
			}
			cursor = resolver.query(uri, mCursorCols, filterstring, keywords, mSortOrder);
		} catch (UnsupportedOperationException ex) {
			mLogger.d("+++getStorageAudioCursor,ex:" + ex.toString());
		}
		return cursor;
	}

	/**
	 * Order matters: prescan rebuilds mFileCache from the database, scannerFolder marks what is on
	 * disk, and endScan writes the differences back. mScannerDir must be set before endScan. A
	 * null or empty list returns without touching the cache.
	 */
	public void scannerFolders(ArrayList<String> path) {

		if ((path == null) || (path.size() < 1)) {
			return;
		}
		mLogger.d("+++begin scannerFolder,path:" + path.size());
		long beginTime = System.currentTimeMillis();

		mScannerDir = path;
		prescan();
		Iterator<String> itr = path.iterator();
		String mdir = null;
		while (itr.hasNext()) {
			mdir = itr.next();
			scannerFolder(mdir);
		}
		endScan();
		long endTime = System.currentTimeMillis();
		mLogger.d("+++end scannerFolder,cost time:"
				+ (endTime - beginTime));
	}

	/**
	 * Rebuilds the cache from every row flagged is_lossless = 1, keyed by _data, with the stored
	 * row id and date_modified. Paths not starting with "/" are skipped. An exception partway
	 * closes the cursor, and the rows not yet read stay out of the cache.
	 */
	public void prescan() {
		if (mFileCache == null) {
			mFileCache = new HashMap<String, FileCacheEntry>();
		} else {
			mFileCache.clear();
		}

		String where = "is_lossless = 1 ";

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_MUSICINFO);
		Cursor c = null;
		mLogger.d("++prescan,query,where:" + where);
		try {
			c = qb.query(db, AUDIO_PROJECTION, where, null, null, null, null,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ((c != null) && (c.getCount() > 0)) {
			mLogger.d("++prescan,where:" + where + ",count:" + c.getCount());
			try {
				while (c.moveToNext()) {
					long rowId = c.getLong(ID_AUDIO_COLUMN_INDEX);
					String path = c.getString(PATH_AUDIO_COLUMN_INDEX);
					long lastModified = c
							.getLong(DATE_MODIFIED_AUDIO_COLUMN_INDEX);
					if (!path.startsWith("/")) {
						continue;
					}
					mFileCache.put(path, new FileCacheEntry(rowId, path,
							lastModified));
				}
			} catch (Exception e) {
				c.close();
				c = null;
			}
		}
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Recurses through subdirectories that pass fileFilter. Each matching file gets a cache entry,
	 * created with row id 0 if prescan did not load it, and its name, size and seen flag are
	 * filled in. The name drops the extension, e.g. "/m/Song.flac" gives "Song".
	 */
	public void scannerFolder(String path) {

		if (StringUtils.isEmpty(path)) {
			return;
		}
		mLogger.d("+++scannerFolder,absoluteDir:" + path);
		File folder = new File(path);
		if (!folder.exists() || !folder.isDirectory()) {
			return;
		}
		File listFiles[] = folder.listFiles(fileFilter);
		if ((listFiles != null) && (listFiles.length > 0)) {
			File tempFile = null;
			int mLength = listFiles.length;
			for (int i = 0; i < mLength; i++) {
				tempFile = listFiles[i];
				// 如果是文件
				if (tempFile.exists() && tempFile.isFile()) {
					path = tempFile.getAbsolutePath();
					String cacheKey = path;
					FileCacheEntry entry = mFileCache.get(cacheKey);
					if (entry == null) {
						entry = new FileCacheEntry(0, path, 0);
						mFileCache.put(cacheKey, entry);
					}
					int lastSlash = path.lastIndexOf('/');
					int lastDot = path.lastIndexOf('.');
					if (lastDot < 0) {
						entry.mFileName = path.substring(lastSlash + 1);
					} else {
						entry.mFileName = path.substring(lastSlash + 1, lastDot);
					}
					entry.mFileSize = tempFile.length();

					entry.mSeenInFileSystem = true;

					// Both sides hold File.lastModified() values, since endScan stores this same
					// number in date_modified. A difference beyond plus or minus 1 marks a change:
					// stored 1000 and disk 1001 is unchanged, 1003 is changed. New entries start
					// at 0, so they always count as changed.
					long lastModifiedSeconds = (tempFile.lastModified()) ;
					if ((lastModifiedSeconds - entry.mLastModified) > 1
							|| (lastModifiedSeconds - entry.mLastModified) < -1) {
						entry.mLastModified = lastModifiedSeconds;
						entry.mLastModifiedChanged = true;
					}
				} else if (tempFile.exists() && tempFile.isDirectory()) {
					scannerFolder(tempFile.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Turns each cache entry into SQL in one transaction and removes it from the map, leaving the
	 * cache empty. An unseen entry under a scanned directory is deleted outright, and one
	 * elsewhere only if its file is gone. A seen entry with row id 0 is inserted, and a seen entry
	 * with a changed timestamp gets date_modified updated.
	 */
	private void endScan() {
		if ((mFileCache == null) || (mFileCache.size() == 0)
				|| (mScannerDir == null) || (mScannerDir.size() == 0)) {
			return;
		}
		mLogger.d("+++endScan,cache file size:" + mFileCache.size());
		Iterator<FileCacheEntry> iterator = mFileCache.values().iterator();
		FileCacheEntry entry = null;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String tmpFile = "";
		boolean fileMissing = false;
		long l = 0;
		if ((db == null) || (db.isOpen() == false)) {
			return;
		}
		db.beginTransaction();

		while (iterator.hasNext()) {
			entry = iterator.next();
			tmpFile = entry.mPath;
			if (!entry.mSeenInFileSystem) {
				fileMissing = false;
				if (inScanDirectory(tmpFile, mScannerDir)) {
					fileMissing = true;
				} else {
					File tempFile = new File(tmpFile);
					if (!tempFile.exists()) {
						fileMissing = true;
					}
				}
				// 文件不存在,删除
				if (fileMissing) {
					mLogger.d("+++end scan ,delete file:"
							+ tmpFile);
					db.execSQL("DELETE FROM " + TABLE_MUSICINFO + " WHERE "
							+ "_id = " + entry.mRowId);
				}
			} else if (entry.mRowId == 0) {// new file, not yet in the database
				ContentValues values = new ContentValues();
				values.put("_data", entry.mPath);
				values.put("_size", entry.mFileSize);
				values.put("_display_name",
						entry.mFileName);
				values.put("title", entry.mFileName);

				values.put("title_key", TingMp3DB
						.keyFor(entry.mFileName));
				// title_letter is NOT NULL: the first character of the title key.
				values.put("title_letter", (TingMp3DB.keyFor(entry.mFileName) + " ").substring(0, 1));
				// date_added is in milliseconds here, unlike MediaStore's seconds; the merge's
				// MAX(date_added) query excludes these rows through is_lossless.
				values.put("date_added", System
						.currentTimeMillis());
				values.put("date_modified",
						entry.mLastModified);

				values.put("mime_type", "");

				values.put("duration", 0);

				values.put("bookmark", 0);
				values.put("artist",
						MediaStore.UNKNOWN_STRING);
				values.put("artist_key",
						TingMp3DB.keyFor(MediaStore.UNKNOWN_STRING));

				// The album is the name of the file's folder, and the key gets the hash of the
				// full folder path, so same-named folders in different places get distinct album
				// keys. For "/sdcard/a/Album1/x.flac" the loop stops at the slash before "Album1"
				// and album is "Album1". For "/music/x.flac" previousSlash stays 0, so album keeps
				// the whole path.
				int albumHash = tmpFile.substring(0, tmpFile.lastIndexOf('/')).hashCode();
				String album = entry.mPath;
				int lastSlash = album.lastIndexOf('/');
				if (lastSlash >= 0) {
					int previousSlash = 0;
					while (true) {
						int idx2 = album.indexOf('/', previousSlash + 1);
						if (idx2 < 0 || idx2 >= lastSlash) {
							break;
						}
						previousSlash = idx2;
					}
					if (previousSlash != 0) {
						album = album.substring(previousSlash + 1, lastSlash);
					}
				}
				values.put(MediaStore.Audio.AlbumColumns.ALBUM, album);
				String album_key = TingMp3DB.keyFor(album) + albumHash;
				values.put(MediaStore.Audio.AlbumColumns.ALBUM_KEY, album_key);

				values.put(MediaStore.Audio.AlbumColumns.ALBUM_ART, "");
				values.put(MediaStore.Audio.AudioColumns.TRACK, 0);
				values.put(MediaStore.Audio.AudioColumns.YEAR, 0);
				values.put("artist_image", "");
				values.put("album_image", "");
				values.put("last_playtime", 0);
				values.put("play_times", 0);
				values.put("is_lossless", 1);
				int savePathindex = entry.mPath.lastIndexOf('/');
				String savePath = entry.mPath.substring(0, savePathindex);
				// mediastore_id -1 marks a scanned lossless row; the merge's NOT IN list contains
				// '-1', so these rows are kept.
				values.put("mediastore_id", -1);
				values.put("lyric_path", "");
				values.put("data_from", 0);
				values.put("save_path", savePath);

				l = db.insert(TABLE_MUSICINFO, "", values);
				mLogger.d("+++end scan ,insert file:" + tmpFile
						+ ",rowId:" + l);
			} else if (entry.mLastModifiedChanged) {
				mLogger.d("+++end scan ,update file:" + tmpFile
						+ ",id:" + entry.mRowId);
				StringBuilder treansUpdate = new StringBuilder();
				treansUpdate.append("UPDATE ");
				treansUpdate.append(TABLE_MUSICINFO);
				treansUpdate.append(" SET ");
				treansUpdate.append("date_modified");
				treansUpdate.append(" = ");
				treansUpdate.append(entry.mLastModified);
				treansUpdate.append(" WHERE ");
				treansUpdate.append("_id").append(" = ");
				treansUpdate.append(entry.mRowId);
				db.execSQL(treansUpdate.toString());
			} else {
				mLogger.d("+++end scan ,donothing,path:"
						+ tmpFile);
			}

			iterator.remove();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Plain prefix test, so "/a/music" also matches "/a/music2/x.flac".
	 */
	private boolean inScanDirectory(String path, ArrayList<String> directories) {
		for (int i = 0; i < directories.size(); i++) {
			String directory = directories.get(i);
			if (path.startsWith(directory)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the schema on first open; on any version change it drops every table and recreates
	 * them, discarding all stored data.
	 */
	private final class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			mLogger.d("+++DatabaseHelper create new database!!!");
			createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
			mLogger.d("+++updateDatabase,fromVersion:" + oldV + ",toVersion:" + newV);
			dropTable(db);
			createTable(db);
		}
	}

	/**
	 * Creates the ten tables and two triggers, with IF NOT EXISTS so existing ones are kept. The
	 * triggers remove member rows when a track or playlist is deleted. Every call also inserts a
	 * default playlist with _id 0, named from the local_playlist string resource plus "1". A
	 * SQLException is logged and rethrown, so opening the database fails.
	 */
	private void createTable(SQLiteDatabase db) {
		try {
			// 音乐表
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_MUSICINFO
					+ "( _id INTEGER PRIMARY KEY,_data TEXT UNIQUE NOT NULL,_size INTEGER,"
					+ "_display_name TEXT,title TEXT NOT NULL,title_key TEXT NOT NULL,"
					+ "title_letter TEXT NOT NULL,date_added INTEGER,date_modified INTEGER,"
					+ "mime_type TEXT,duration INTEGER,bookmark INTEGER,artist TEXT,"
					+ "artist_key TEXT,composer TEXT,album TEXT,album_key TEXT,album_art TEXT,"
					+ "track INTEGER,year INTEGER ,mediastore_id INTEGER ,lyric_path TEXT ,"
					+ "is_lossless INTEGER, artist_image TEXT,album_image TEXT,"
					+ "last_playtime INTEGER,play_times INTEGER,data_from INTEGER,"
					+ "save_path TEXT,is_played INTEGER);");

			// 下载表
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_DOWNLOAD
					+ "( _id INTEGER PRIMARY KEY,_data TEXT ,url TEXT , url_md TEXT ,"
					+ "singer_img TEXT,album_img TEXT,lyric_url TEXT , track_title TEXT,"
					+ "artist TEXT,album TEXST,file_type INTEGER , postfix TEXT ,"
					+ "total_bytes INTEGER,current_bytes INTEGER, save_path TEXT ,"
					+ "save_name TEXT,file_name TEXT,visibility INTEGER,control INTEGER,"
					+ "status INTEGER,added_time INTEGER,last_mod INTEGER ,scanned INTEGER ,"
					+ "song_id INTEGER,song_from TEXT,song_from2 TEXT);");

			// 缓存表
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_CACHE_ITEMS
					+ "( _id INTEGER PRIMARY KEY,url INTEGER ,url_md TEXT,save_name TEXT,"
					+ "cache_names TEXT,delete_names TEXT,cache_sizes TEXT,file_name TEXT,"
					+ "download_size INTEGER,content_size INTEGER,startup_time INTEGER,"
					+ "enddown_time INTEGER,song TEXT,singer TEXT,album TEXT,postfix TEXT,"
					+ "completed INTEGER,scanned INTEGER);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_GIS_DATAS
					+ "( _id INTEGER PRIMARY KEY,added_time INTEGER,gis_data TEXT);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_LOG_DATAS
					+ "( _id INTEGER PRIMARY KEY,added_time INTEGER,action TEXT,log_data TEXT);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_FAV_DATAS
					+ "( _id INTEGER PRIMARY KEY,type INTEGER,data LONG);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_PLAYLIST_DATAS 
					+ "( _id INTEGER PRIMARY KEY,_data TEXT,name TEXT NOT NULL,"
					+ "date_added INTEGER,date_modified INTEGER);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_PLAYLIST_MEMBER_DATAS 
					+ "( _id INTEGER PRIMARY KEY,music_id INTEGER NOT NULL,"
					+ "playlist_id INTEGER NOT NULL,play_order INTEGER NOT NULL);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_RADIOSINGERS 
					+ "( _id INTEGER PRIMARY KEY,singerid INTEGER NOT NULL,"
					+ "singername TEXT NOT NULL,imageurl TEXT NOT NULL);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_RADIO_RECENTLYLISTEN 
					+ "( _id INTEGER PRIMARY KEY,mid1 INTEGER NOT NULL,mid2 INTEGER NOT NULL,"
					+ "musicinfoid INTEGER NOT NULL,trackname TEXT NOT NULL,channelname TEXT,"
					+ "imageurl TEXT,date_listened INTEGER NOT NULL);");

			// Deleting a track from musicInfo removes it from every playlist.
			db.execSQL("CREATE TRIGGER IF NOT EXISTS "+TRIGGER_MUSIC_CLEANUP+" DELETE ON "+TABLE_MUSICINFO+" BEGIN " +
					"DELETE FROM "+TABLE_PLAYLIST_MEMBER_DATAS+" WHERE music_id = old._id;END");
			
			// Deleting a playlist removes its member rows.
			db.execSQL("CREATE TRIGGER IF NOT EXISTS "+TRIGGER_PLAYLIST_CLEANUP+" DELETE ON "+TABLE_PLAYLIST_DATAS+" BEGIN " +
					"DELETE FROM "+TABLE_PLAYLIST_MEMBER_DATAS+" WHERE playlist_id = old._id;END");

			long dateadd = System
					.currentTimeMillis() / 1000;
			String name = mContext.getResources().getString(
					R.string.local_playlist)
					+ "1";

			// The playlist name from resources is placed inside quotes in the SQL text, with
			// date_added in seconds.
			db.execSQL("INSERT INTO "+TABLE_PLAYLIST_DATAS+" VALUES ( 0,null,'"+
					   name+"',"+  dateadd+",null);");
		} catch (SQLException ex) {
			mLogger
					.d("++++couldn't create table in downloads database");
			throw ex;
		}
	}

	/**
	 * Drops the ten tables and both triggers; a SQLException is logged and rethrown to the helper.
	 */
	private void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MUSICINFO);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAV_DATAS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_GIS_DATAS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG_DATAS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE_ITEMS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST_DATAS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST_MEMBER_DATAS);
			db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_MUSIC_CLEANUP);
			db.execSQL("DROP TRIGGER IF EXISTS "
                    + TRIGGER_PLAYLIST_CLEANUP);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_RADIOSINGERS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_RADIO_RECENTLYLISTEN);
		} catch (SQLException ex) {
			mLogger
					.d("++++ouldn't drop table in downloads database");
			throw ex;
		}
	}

	// Rejects row edits on cursors handed out by this provider.
	private class ReadOnlyCursorWrapper extends CursorWrapper implements CrossProcessCursor {
		private CrossProcessCursor mCursor;

		/**
		 * The cast needs a CrossProcessCursor; cursors returned by SQLiteQueryBuilder.query are
		 * SQLiteCursor instances, which implement it.
		 */
		public ReadOnlyCursorWrapper(Cursor cursor) {
			super(cursor);
			mCursor = (CrossProcessCursor) cursor;
		}

		public boolean deleteRow() {
			throw new SecurityException("Download manager cursors are read-only");
		}

		public boolean commitUpdates() {
			throw new SecurityException("Download manager cursors are read-only");
		}

		/**
		 * Window calls go straight to the wrapped cursor, so cross-process clients get the wrapped
		 * cursor's window filling unchanged.
		 */
		@Override
		public void fillWindow(int pos, CursorWindow window) {
			mCursor.fillWindow(pos, window);
		}

		@Override
		public CursorWindow getWindow() {
			return mCursor.getWindow();
		}

		@Override
		public boolean onMove(int oldPosition, int newPosition) {
			return mCursor.onMove(oldPosition, newPosition);
		}
	}

}

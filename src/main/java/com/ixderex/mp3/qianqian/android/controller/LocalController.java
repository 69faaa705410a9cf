/*
 * Manages the local music library for the UI. It queries the app's TingMp3DB content provider
 * (music info, playlists, playlist members and folder paths) and the platform MediaStore, and
 * returns cursors, counts, ItemData lists and BaiduMp3MusicFile records. Most queries share one
 * pattern: a where clause combined with the TingMp3DB.filterSizeAndDirs clause, then either
 * AsyncQueryHandler.startQuery (result arrives at the handler, method returns null) or a
 * synchronous query that returns the cursor. Playlist editing keeps play_order contiguous and
 * skips songs already present. Adding to a playlist runs through two dialogs whose selection state
 * lives in instance fields set before each dialog is shown and read by its click listeners. Static
 * helpers find lyric and image files on disk by "name-name.ext" conventions and fall back from app
 * folders to the song's own folder.
 */
package com.ixderex.mp3.qianqian.android.controller;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.activity.ItemData;
import com.ixderex.mp3.qianqian.android.activity.LocalAddToPlaylistActivity;
import com.ixderex.mp3.qianqian.android.http.AbstractHttpApi;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.DialogUtils;
import com.ixderex.mp3.qianqian.android.utils.EnvironmentUtilities;
import com.ixderex.mp3.qianqian.android.utils.FileUtils;
import com.ixderex.mp3.qianqian.android.utils.FilenameUtils;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Each instance holds dialog and selection state for one screen, so listeners act on whatever the
 * latest addSongIdToPlaylist or onMainPlaylistCreate call stored.
 */
public class LocalController {
	private MyLogger mLogger = MyLogger.getLogger("LocalController");
	private Context mContext;
	/**
	 * Static, so every instance sees the same flag; loadingLocalData sets it and only clears it
	 * itself when the merge insert throws.
	 */
	public static boolean mIsLoading = false;
	private final DefaultHttpClient mHttpClient = AbstractHttpApi.createHttpClient();
	/**
	 * Selects the toast wording in addToPlaylist: the single variant shows a plain success or
	 * already-exists message, the multi variant shows added and skipped counts.
	 */
	private static final int ADD_TYPE_SINGLE = 0;
	private static final int ADD_TYPE_MUT = 1;
	
	public static final String PLAYLIST_ID = "playlist_id";
	public static final String PLAYLIST_NAME = "playlist_name";
	public static final String SEARCH_KEY = "search_key";
	public static final String SELECT_IDS = "select_ids";
	public static final String ARTIST_NAME = "artist_name";
	public static final String ALBUM_NAME = "album_name";
	public static final String FOLDER_NAME = "folder_name";
	public static final String FROM_PAGE = "from_page";
	public static final String FROM_ALBUM_PAGE = "from_album_page";
	public static final String FROM_FOLDER_PAGE = "from_folder_page";
	public static final String FROM_ARTIST_PAGE = "from_artist_page";
	/**
	 * Length at which the playlist-name TextWatcher warns the user; the warning fires only when
	 * the text length equals this value exactly.
	 */
	public static final int ONCE_CLEAR_NUM = 40;
	public static final String EDTI_FROM_FILELIST = "filelist";
	public static final int EDTI_FROM_TYPE_FILELIST = 2;
	public static final String EDIT_FROM_TYPE = "edit_from";
	public static final String EDIT_FROM_DOWNLOAD = "download";
	public static final String EDIT_FROM_ALBUM = "album";
	public static final String EDIT_FROM_ARTIST = "artist";
	public static final String EDIT_FROM_PLAYLIST = "playlist";
	public static final String EDIT_FROM_ALLSONGS = "all_songs";
	public static final String EDIT_FROM_PLAYLIST_NAME = "playlist_name"; 
	
	public static final int EDIT_FROM_TYPE_ALLSONGS = 0;
	public static final int EDIT_FROM_TYPE_PLAYLIST = 1;
	public static final int EDIT_FROM_TYPE_ALBUM = 3;
	public static final int EDIT_FROM_TYPE_ARTIST = 4;
	public static final int EDIT_FROM_TYPE_DOWNLOAD = 5;

	private static final String MP3_POSTFIX = ".mp3";
	private static final String LRC_POSTFIX = ".lrc";
	private static final String IMAGE_SEP = "-";
	private static final String JPG_POSTFIX = ".jpg";
	private static final String PNG_POSTFIX = ".png";
	

	public static final int ADD_FROM_ARTIST = 0;
	public static final int ADD_FROM_ALBUM = 1;
	public static final int ADD_FROM_FOLDER = 2;

	public static final int DELETE_ARTIEST = 0;
	public static final int DELETE_ALBUM = 1;
	public static final int DELETE_FOLDER = 2;

	/**
	 * Values for onMainPlaylistCreate(int), stored in mCreateListType;
	 * onMainPlaylistCreate(long[]) passes 2, the same value as CREATE_PLAY_LIST_B.
	 */
	public static final int CREATE_PLAY_LIST_A = 1;
	public static final int CREATE_PLAY_LIST_B = 2;
	
	private PreferencesController preferencesController = null;
	

	/**
	 * Called after a playlist bulk insert finishes, including when fewer rows than requested were
	 * inserted, but not when every id was already present.
	 */
	private SuccessListener mSuccessCb;

	/**
	 * Batch buffer filled by makeInsertItems and passed straight to the next bulkInsert; it is
	 * overwritten by the following batch, so each fill must be consumed before the next call.
	 */
	private ContentValues[] sContentValuesCache = null;
	
	/**
	 * Entries shown in the add-to-playlist dialog; the item click listener indexes it by list
	 * position, so it must match what the dialog displays.
	 */
	ArrayList<ItemData> mPlaylistDatas = new ArrayList<ItemData>();
	/**
	 * Song ids chosen for the pending add; set by addSongIdToPlaylist and read when a dialog row
	 * is clicked.
	 */
	long[] mSelectIds = null;
	
	int mAddType = 0; // 0:from artist/folder/album,add single song  1:add multi songs
	/**
	 * NORMAL puts the create-new entry after the playlists and uses tab icons; DIALOG puts it
	 * first and uses dropdown icons.
	 */
	public static final int PLAYLIST_TYPE_NORMAL = 0;
	public static final int PLAYLIST_TYPE_DIALOG = 1;

	
	/**
	 * mRes and mInflater are filled here once from the given context; later context swaps in
	 * addSongIdToPlaylist do not refresh them.
	 */
	public LocalController(Context context){
        mContext = context;
        mRes = mContext.getResources();
        mInflater = LayoutInflater.from(mContext);
    }
	/**
	 * Nulling the fields makes the next onMainPlaylistCreate inflate a new create dialog instead
	 * of reusing a dismissed one.
	 */
	public void dismissDialogs()
	{
		if( mCreateDialog != null )
		{
			mCreateDialog.dismiss();
			mCreateDialog = null;
		}
		if( mPlaylistDialog != null )
		{
			mPlaylistDialog.dismiss();
			mPlaylistDialog = null;
		}
	}
	/**
	 * Returns template plus the smallest counter from 1 upward whose result matches no existing
	 * playlist name, case-insensitively. Example: template "List" with playlists "List1" and
	 * "List2" sorted by name: the first pass bumps "List1" to "List2" at row one, then to "List3"
	 * at row two; the second pass finds no match and returns "List3". An empty template returns
	 * "".
	 */
	public String makeNewPlaylistName(String template)
	{
		if( StringUtils.isEmpty(template))
			return "";
		int count =1;
		// Post-increment leaves count at 2, so the next candidate after a clash is template + "2".
		String strSuggestedName = template + (count++);
		
		String[] cols = new String[]{
			MediaStore.Audio.Playlists.NAME
		};
		// query
		ContentResolver resolver =  mContext.getContentResolver();
		// Skips playlists with an empty name, so they never block a suggestion.
		String whereclause ="name != ''";
		Cursor cur = resolver.query(TingMp3DB.PlaylistColumns.getContentUri(), 
				cols, whereclause, null, MediaStore.Audio.Playlists.NAME);
		 // With no named playlists, template + "1" is free and is returned without scanning.
		 if (cur == null || cur.getCount() == 0) {
			 return strSuggestedName;
		 }
		 // A renamed candidate may match a row already passed in this scan, so full passes repeat
		 // until one finds no clash.
		 boolean done = false;
	        while (!done) {
	            done = true;
	            cur.moveToFirst();
	            while (!cur.isAfterLast()) {
	                String playlistname = cur.getString(0);
	                if (playlistname.compareToIgnoreCase(strSuggestedName) == 0) {
	                	strSuggestedName = template + (count++);
	                    done = false;
	                }
	                cur.moveToNext();
	            }
	        }
	        cur.close();
		return strSuggestedName;
	}
	
	/**
	 * Returns the _id of the first playlist whose name equals name, or -1 when none matches or the
	 * query fails; the save handler uses -1 to mean the name is free.
	 */
	public int idForplaylist(String name) {
	        Cursor c = query(TingMp3DB.PlaylistColumns.getContentUri(),
	                new String[] { MediaStore.Audio.Playlists._ID },
	                MediaStore.Audio.Playlists.NAME + "=?",
	                new String[] { name },
	                MediaStore.Audio.Playlists.NAME);
	        int id = -1;
	        if (c != null) {
	            c.moveToFirst();
	            if (!c.isAfterLast()) {
	                id = c.getInt(0);
	            }
	            c.close();
	        }
	        return id;
	}
	/**
	 * Songs in one folder: the where clause requires a non-empty album, the size/dir filter and
	 * save_path equal to searchKey. The filter argument is only logged. searchKey must be non-null
	 * because it is compared with equals. With async the result goes to the handler under token 0
	 * and null is returned.
	 */
	public Cursor getFolderSongsCursor(AsyncQueryHandler async,String[] cols,String filter, String searchKey){
		StringBuilder where = new StringBuilder();
		where.append(MediaStore.Audio.Media.ALBUM+ " != ''");
		mLogger.d("+++getAlbumCursor,filter:" + filter);
		String filterC = TingMp3DB.filterSizeAndDirs(mContext);
		if( !StringUtils.isEmpty(filterC))
		{
			if( !StringUtils.isEmpty(where.toString()))
				where.append(" AND ");
			where.append(filterC);
		}
		where.append(" AND save_path=? ");
		String whereclause = where.toString();
		Log.e("getfoldersonglist", "where:"+whereclause);
		Cursor ret = null;
		String msearch ;
		// The unknown-artist display label is turned into "<unknown>", the value the query
		// compares against the stored column.
		if( searchKey.equals("未知歌手"))
			msearch ="<unknown>";
		else msearch = searchKey;
		if (async != null) {
           async.startQuery(0, null, TingMp3DB.MusicInfoColumns.getContentUri(), cols, whereclause, new String[]{ msearch }, null);
		} else {
		     String sortOrder = null;
		     ret = query(TingMp3DB.MusicInfoColumns.getContentUri(), cols, whereclause, new String[]{msearch}, sortOrder);
		}

		return ret;
	}
	
	/**
	 * Songs with data_from != 0, newest date_added first and then by title key; filter is not used
	 * in the query.
	 */
	public Cursor getDownloadSongsCursor(AsyncQueryHandler async,String[] cols,String filter){
		String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC " +","+
				MediaStore.Audio.Media.TITLE_KEY + " ASC ";
		StringBuilder where = new StringBuilder();
		where.append("data_from!=0");
		String filterC = TingMp3DB.filterSizeAndDirs(mContext);
		if( !StringUtils.isEmpty(filterC))
		{
			if( !StringUtils.isEmpty(where.toString()))
				where.append(" AND ");
			where.append(filterC);
		}
		String whereclause = where.toString();
		mLogger.d("+++getDownloadSongsCursor,whereclause:" + whereclause);
		Cursor ret = null;
		if (async != null) {
	           async.startQuery(0, null, TingMp3DB.MusicInfoColumns.getContentUri(), cols, whereclause, null, sortOrder);
		} else {
		     ret = query(TingMp3DB.MusicInfoColumns.getContentUri(), cols, whereclause, null, sortOrder);
		}
		return ret;
	}

	/**
	 * Songs of one artist with a non-empty album, matched on artist = searchKey and sorted by
	 * title key; the unknown-artist label maps to "<unknown>" as in the folder query.
	 */
	public Cursor getArtistSongsCursor(AsyncQueryHandler async,String[] cols,String filter, String searchKey){
		StringBuilder where = new StringBuilder();
		where.append(MediaStore.Audio.Media.ALBUM + " != ''");
		mLogger.d("+++getAlbumCursor,filter:" + filter);
		String filterC = TingMp3DB.filterSizeAndDirs(mContext);
		if( !StringUtils.isEmpty(filterC))
		{
			if( !StringUtils.isEmpty(where.toString()))
				where.append(" AND ");
			where.append(filterC);
		}
		where.append(" AND artist=? ");
		String whereclause = where.toString();
		Log.e("getartistsonglist", "where:"+whereclause);
		String sortOrder = MediaStore.Audio.Media.TITLE_KEY + " ASC ";
		Cursor ret = null;
		String msearch ;
		if( searchKey.equals("未知歌手"))
			msearch ="<unknown>";
		else msearch = searchKey;
		if (async != null) {
           async.startQuery(0, null, TingMp3DB.MusicInfoColumns.getContentUri(), cols, whereclause, new String[]{msearch}, sortOrder);
		} else {
		     ret = query(TingMp3DB.MusicInfoColumns.getContentUri(), cols, whereclause, new String[]{msearch}, sortOrder);
		}
		return ret;
	}
	
	/**
	 * Songs of one album, matched on album = searchKey; here the unknown-album label is the one
	 * mapped to "<unknown>".
	 */
	public Cursor getAlbumSongsCursor(AsyncQueryHandler async,String[] cols,String filter, String searchKey){
		StringBuilder where = new StringBuilder();
		where.append(MediaStore.Audio.Media.ALBUM + "=? ");
		mLogger.d("+++getAlbumCursor,filter:" + filter);
		String filterC = TingMp3DB.filterSizeAndDirs(mContext);
		if( !StringUtils.isEmpty(filterC))
		{
			if( !StringUtils.isEmpty(where.toString()))
				where.append(" AND ");
			where.append(filterC);
		}

		String whereclause = where.toString();
		Log.e("getartistsonglist", "where:"+whereclause);
		String sortOrder = MediaStore.Audio.Media.TITLE_KEY + " ASC ";
		Cursor ret = null;
		String msearch ;
		if( searchKey.equals("未知专辑"))
			msearch ="<unknown>";
		else msearch = searchKey;
		if (async != null) {
           async.startQuery(0, null, TingMp3DB.MusicInfoColumns.getContentUri(), cols, whereclause, new String[]{msearch}, sortOrder);
		} else {
		     ret = query(TingMp3DB.MusicInfoColumns.getContentUri(), cols, whereclause, new String[]{msearch}, sortOrder);
		}
		return ret;
	}

	/**
	 * Members of one playlist with a non-empty title, ordered by play_order descending;
	 * addToPlaylist uses the synchronous form to learn which songs the playlist already holds.
	 */
	public Cursor getPlaylistTracksCursor(AsyncQueryHandler async, String[] cols,long playlistId){
		StringBuilder where = new StringBuilder();
		String sortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC ";
		Uri uri = TingMp3DB.PlaylistMemberColumns.getContentUri(playlistId);
		String[] keywords = null;
		where.append(MediaStore.Audio.Playlists.Members.TITLE + " != ''" );
		String filterC = TingMp3DB.filterSizeAndDirs(mContext);
		if( !StringUtils.isEmpty(filterC))
		{
			if( !StringUtils.isEmpty(where.toString()))
				where.append(" AND ");
			where.append(filterC);
		}
		String whereclause = where.toString();
		mLogger.d("++++where:" + whereclause);

		Cursor ret = null;
		if (async != null) {
	           async.startQuery(0, null, uri, cols,
	        		   whereclause, 
	        		   keywords, sortOrder);
			} else {
			     ret = query(uri, cols,
			    		 whereclause, 
		        		   keywords, sortOrder);
		}
		return ret;
	}
	
	/**
	 * Negative ids are ignored silently and the boolean result of the add is dropped.
	 */
	public void addToPlaylist(Context context, long songid, long playlistid){
		if(songid >= 0){
			long[] ids = {songid};
			addToPlaylist(context, ids, playlistid, ADD_TYPE_SINGLE);
		}
	}
	
	/**
	 * Multi-song form; toasts report added and skipped counts.
	 */
	public boolean addToPlaylist(Context context, long[] ids, long playlistid) {
		return addToPlaylist( context,  ids,  playlistid, ADD_TYPE_MUT);
	}
	
	/**
	 * @param context
	 * @param ids, song ids.
	 * @param playlistid
	 * @param type ADD_TYPE_SINGLE or ADD_TYPE_MUT
	 * @return
	 */
	private boolean addToPlaylist(Context context, long[] ids, long playlistid,int type) {
		// Steps: count current members to get the next play_order, read existing music_id values,
		// drop requested ids already present, then bulk insert the rest in batches of 1000. Ids
		// repeated inside ids itself are not removed. Returns false only for null ids or a failed
		// query; it returns true even when nothing was inserted.
		LogController.createInstance(mContext);
		
		if (ids == null) {
			mLogger.d("+++addToPlaylist,ListSelection null");
			MusicUtils.showToast(mContext,mRes.getString(R.string.add_error_null));
			return false;
		} else {
			int size = ids.length;
			ContentResolver resolver = context.getContentResolver();
			// need to determine the number of items currently in the playlist,
			// so the play_order field can be maintained.
			String[] cols = new String[] { "count(*)" };
			// Member rows are reached through a per-playlist URI built from playlistid.
			Uri uri = TingMp3DB.PlaylistMemberColumns.getContentUri(Long.valueOf(playlistid));
			Cursor cur = resolver.query(uri, cols, null, null, null);
			if (cur == null) {
				MusicUtils.showToast(mContext,mRes.getString(R.string.add_error));
				return false;
			}
			cur.moveToFirst();
			// The current member count becomes the first new play_order. Example: 3 existing
			// members give new rows 3, 4, 5 and so on.
			int base = cur.getInt(0);
			cur.close();
			

			String[] cols_1 = new String[] {
				MediaStore.Audio.Playlists.Members._ID,
				MediaStore.Audio.Playlists.Members.PLAY_ORDER,
				"music_id"
			};
			// This cursor applies the size/dir filter, while the count above does not, so members
			// hidden by the filter are not treated as already present.
			cur = getPlaylistTracksCursor(null, cols_1, playlistid);
			if (cur == null) {
				MusicUtils.showToast(mContext,mRes.getString(R.string.add_error));
				return false;
			}
			
			ArrayList<Long> idsNeedToAdd = new ArrayList<Long>();
			
			long oldids[] = null;
			// oldids stays null when the playlist is empty, and getSongListForCursor also returns
			// null if the cursor has no music_id column; both cases take the insert-everything
			// branch.
			if (cur.getCount() != 0)
				oldids = getSongListForCursor(cur);
			if (oldids == null || oldids.length == 0) {
				// 列表当前播放列表中无歌曲
	            int numInserted = 0;
				// Example with 2500 ids: batches start at 0, 1000 and 2000, makeInsertItems trims
				// the last to 500, and play_order runs from base to base + 2499.
				for (int i = 0; i < size; i += 1000) {
					makeInsertItems(ids, i, 1000, base);
					numInserted += resolver.bulkInsert(uri, sContentValuesCache);
				}
				if( mSuccessCb != null )
					mSuccessCb.success();
				int sNum = numInserted;
				// eNum is the number of requested ids that did not end up inserted.
				int eNum = ids.length - numInserted;
				mLogger.d("+++addToPlaylist,addType:" + type + ",sNum:" + sNum + ",eNum:" + eNum);
				if( type == ADD_TYPE_SINGLE)
				{
					MusicUtils.showToast(mContext,mRes.getString(R.string.add_success));
				}
				else
				{
					if( eNum == 0)
						MusicUtils.showToast(mContext,mRes.getString(R.string.add_success_number2,sNum,eNum));
					else
						MusicUtils.showToast(mContext,mRes.getString(R.string.add_success_number,sNum,eNum));
				}
			} else {
				// 取得当前列表中歌曲
				int oldSize = oldids.length;
				// Linear scan of existing ids for each requested id, so cost grows with size times
				// oldSize.
				for (int j = 0; j < size; j++) {
					boolean isSameSongInPlist = false;
					for (int k = 0; k < oldSize; k++) {
						if (ids[j] == oldids[k]) {
							isSameSongInPlist = true;
							break;
						}
					}
					if (isSameSongInPlist == false)// 不在当前列表里
					{
						idsNeedToAdd.add(ids[j]);
					}
				}
				if (idsNeedToAdd.size() != 0)// 要添加的歌曲列表里有不在原列表里
				{
		            int numInserted = 0;
					// Offsets index idsNeedToAdd, so play_order stays contiguous from base even
					// when some requested ids were skipped.
					for (int i = 0; i < idsNeedToAdd.size(); i += 1000) {
						makeInsertItems(idsNeedToAdd, i, 1000, base);
						numInserted += resolver.bulkInsert(uri, sContentValuesCache);
					}
					if( mSuccessCb != null )
						mSuccessCb.success();
					int sNum = numInserted;
					// Example: ids {5, 7, 9} with 7 already present: 5 and 9 get play_order base
					// and base + 1, sNum is 2 and eNum is 1.
					int eNum = ids.length - numInserted;
					mLogger.d("+++addToPlaylist,addType:" + type + ",sNum:" + sNum + ",eNum:" + eNum);
					if( type == ADD_TYPE_SINGLE)
					{
						MusicUtils.showToast(mContext,mRes.getString(R.string.add_success));
					}
					else
					{
						if( eNum == 0)
							MusicUtils.showToast(mContext,mRes.getString(R.string.add_success_number2,sNum));
						else
							MusicUtils.showToast(mContext,mRes.getString(R.string.add_success_number,sNum,eNum));
					}

				} else {
					// Every requested id is already in the playlist, so nothing is inserted and
					// the success listener is not called.
					mLogger.d("+++addToPlaylist,addType:" + type );
					if( type == ADD_TYPE_SINGLE)
						MusicUtils.showToast(mContext,mRes.getString(R.string.add_error_exist));
					else
					{
						int sNum = 0;
						int eNum = ids.length;
						mLogger.d("+++addToPlaylist,sNum:" + sNum + ",eNum:" + eNum);
						if( eNum == 0)
							MusicUtils.showToast(mContext,mRes.getString(R.string.add_success_number2,sNum));
						else
							MusicUtils.showToast(mContext,mRes.getString(R.string.add_success_number,sNum,eNum));
					}
				}
			}
			cur.close();
		}
		return true;
	}
	
	/**
	 * Reads music_id from each row by absolute position, so the cursor's current position does not
	 * matter; an empty cursor gives the shared empty array and a missing column gives null.
	 */
	private long[] getSongListForCursor(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0)
			return sEmptyList;
		int len = cursor.getCount();
		long[] list = new long[len];
		try {
			final int colidx = cursor.getColumnIndexOrThrow("music_id");
			for (int i = 0; i < len; i++) {
				cursor.moveToPosition(i);
				list[i] = cursor.getLong(colidx);
			}
		} catch (IllegalArgumentException ex) {
			return null;
		}
		return list;
	}

	/**
	 * Shared zero-length result, so empty lookups allocate nothing.
	 */
	private static final long[] sEmptyList = new long[0];
	
	/**
	 * Fills the buffer for one batch starting at offset. Example: offset 2000, len 1000 and 2500
	 * ids trim len to 500. ContentValues objects are reused when the batch size is unchanged; both
	 * keys are overwritten each time, so no value from an earlier batch remains.
	 */
	private void makeInsertItems(long[] ids, int offset, int len, int base) {
		// adjust len
		if (offset + len > ids.length) {
			len = ids.length - offset;
		}
		// allocate the ContentValues array, or reallocate if it is the wrong
		// size
		if (sContentValuesCache == null || sContentValuesCache.length != len) {
			// Reallocated only when the batch length changes, which normally happens only for the
			// final, shorter batch.
			sContentValuesCache = new ContentValues[len];
		}
		// fill in the ContentValues array entries
		for (int i = 0; i < len; i++) {
			if (sContentValuesCache[i] == null) {
				sContentValuesCache[i] = new ContentValues();
			}
			// base + offset + i keeps play_order contiguous across batches.
			sContentValuesCache[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base + offset + i));
			sContentValuesCache[i].put("music_id", Long.valueOf(ids[offset + i]));
		}
	}

	/**
	 * Same as the array form but reads ids from a list, used for the filtered ids that are not yet
	 * in the playlist.
	 */
	private void makeInsertItems(ArrayList<Long> ids, int offset, int len,
			int base) {
		// adjust len
		if (offset + len > ids.size()) {
			len = ids.size() - offset;
		}
		// allocate the ContentValues array, or reallocate if it is the wrong
		// size
		if (sContentValuesCache == null || sContentValuesCache.length != len) {
			sContentValuesCache = new ContentValues[len];
		}
		// fill in the ContentValues array entries
		for (int i = 0; i < len; i++) {
			if (sContentValuesCache[i] == null) {
				sContentValuesCache[i] = new ContentValues();
			}
			sContentValuesCache[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base + offset + i));
			sContentValuesCache[i].put("music_id", ids.get(offset + i));
		}
	}
	/**
	 * Deletes the row addressed by appending id to this playlist's member URI; the number of
	 * deleted rows is only logged.
	 */
	public void deleteItemFromPlaylist(long id, long playlistid) {
		Uri q =TingMp3DB.PlaylistMemberColumns.getContentUri(Long.valueOf(playlistid));
        ContentResolver resolver =  mContext.getContentResolver();
        
		int temp = resolver.delete(ContentUris.withAppendedId(q, id), null, null);
		mLogger.d("+++deleteItemFromPlaylist,songId:" + id + ",playlistId:" + playlistid+",result:"+temp );
		updatePlaylist(playlistid);
	}
	/**
	 * Deletes each id in turn; returns false only for a null array, not when individual deletes
	 * remove nothing.
	 */
	public boolean deleteItemFromPlaylist(long[] ids, long playlistid) {
		if( ids != null)
		{
			for(int i=0; i<ids.length; i++)
			{
				deleteItemFromPlaylist( ids[i],playlistid);
			}
			updatePlaylist(playlistid);
			return true;
		}
		return false;
	}
	
	private void updatePlaylist(long playlistid){
	}
	
	/**
	 * Deletes the playlist row by id and always shows the success toast afterwards.
	 */
	public void deletePlaylist(long playid){
		Uri url = ContentUris.withAppendedId(TingMp3DB.PlaylistColumns.getContentUri(), playid);
		mContext.getContentResolver().delete(url, null, null);
		MusicUtils.showToast(mContext, R.string.delete_sucess);
	}
	
	/**
	 * 根据音乐id,删除本地音乐.
	 * @param ids
	 */
	public void deleteSongByID(long[] ids){
		// Each id is deleted on its own; a failure for one id does not stop the rest and is not
		// reported.
		if(ids != null && ids.length >0){
			int len = ids.length;
			for(int i=0; i<len; i++)
				delete(ids[i]);
		}
	}
	/**
	 * Order matters: path, mediastore_id and is_lossless are read first because the local row is
	 * gone afterwards; the song is taken out of the play queue; then the local row, the MediaStore
	 * row and the file are deleted. Returns false if the local delete removes nothing or any
	 * exception occurs, for example a missing row that makes the column reads fail.
	 */
	public boolean delete(long id) {
	    try {
	        mLogger.d("++delete,id:" + id);
	        ContentResolver resolver = mContext.getContentResolver();
	        String[] cols = new String[] {
	                "_id", "_data" ,"is_lossless","mediastore_id"
	        };
	        Uri localUri = ContentUris.withAppendedId(TingMp3DB.MusicInfoColumns.getContentUri(), id);
	        Cursor cursor = null;
	        try {
	            cursor = resolver.query(localUri, cols , null, null , null);
	        } catch (UnsupportedOperationException ex) {
	            mLogger.d("+++delete,couldn't get mediaStoreId for id " + id);
	            if (cursor != null) {
	                cursor.close();
	            }
	            return false;
	        }
	        cursor.moveToFirst();
	        String filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
	        long mediaStoreId = cursor.getLong(cursor.getColumnIndexOrThrow("mediastore_id"));
	        long isLossless = cursor.getLong(cursor.getColumnIndexOrThrow("is_lossless"));
	        cursor.close();

	        long[] ids = {id};
	        // The play queue is cleared of this id before the row is removed.
	        MusicUtils.removePlayIds(mContext, ids, 0);
	        if (resolver.delete(localUri, null, null ) <= 0){
	            return false;
	        }

	        mLogger.d("+++delete mediastore,isLossless:" + isLossless + ",medisStoreId:" + mediaStoreId);
	        // Only rows with is_lossless 0 and a positive mediastore_id also have their MediaStore
	        // entry removed.
	        if(isLossless == 0 && mediaStoreId > 0){
	            resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,MediaStore.Audio.Media._ID + " = " + mediaStoreId, null);
	        }

	        // The result of the file delete does not change the return value; both branches return
	        // true.
	        File f1 = new File(filePath);
	        if (f1.exists()){
	            if(f1.delete()){
	                return true;
	            }else{
	                return true;
	            }
	        }
	        return true;
	    } catch (Exception ex){
	        // Any runtime failure, including an empty or null cursor, ends here and yields false.
	        ex.printStackTrace();
	        return false;
	    }
	    }
	/**
	 * delete file by album,artist,savepath.<br>
	 * 专辑,音乐人,文件夹的删除<br> 
	 * @param artistName 歌手名,专辑名或文件夹路径.
	 * @param type DELETE_ARTIEST, DELETE_ALBUM or DELETE_FOLDER.
	 */
	public boolean delete(String artistName, int type) {
		// Deletes every song whose artist, album or save_path equals artistName, using the same
		// per-song order as delete(long). It stops and returns false at the first row whose local
		// delete removes nothing, leaving earlier rows deleted. An empty match makes the first
		// column read throw, which is caught and gives false.
		try {
			mLogger.d("++delete,artistName:" + artistName);
			if (artistName == null )
				return false;
			ContentResolver resolver = mContext.getContentResolver();
			String[] cols = new String[] {
					"_id", "_data" ,"is_lossless","mediastore_id"
			};
			StringBuilder where = new StringBuilder();
			// The type picks the single column matched by the placeholder; artistName is bound to
			// it.
			if(type == DELETE_ARTIEST){
				//删除某歌手的有歌曲
				where.append(MediaStore.Audio.Media.ARTIST + "=? ");
			}
			if(type == DELETE_ALBUM){
				where.append(MediaStore.Audio.Media.ALBUM + "=? ");
			}
			if(type==DELETE_FOLDER){
				where.append("save_path=? ");
			}
			Cursor cursor = null;
			try {
				cursor = resolver.query(TingMp3DB.MusicInfoColumns.getContentUri(), cols ,
						where.toString(),new String[]{artistName}, null); 
			} catch (UnsupportedOperationException ex) {
				mLogger.d("+++delete,couldn't get mediaStoreId for artist: " + artistName);
				if (cursor != null) {
					cursor.close();
				}
				return false;
			}
			
			// Positions on the first row so the do-while body handles it before moveToNext.
			cursor.moveToFirst(); 
			do{
				if(cursor != null){ 
					String filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
					long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
					long mediaStoreId   = cursor.getLong(cursor.getColumnIndexOrThrow("mediastore_id"));
					long isLossless = cursor.getLong(cursor.getColumnIndexOrThrow("is_lossless"));
					Uri localUri = ContentUris.withAppendedId(TingMp3DB.MusicInfoColumns.getContentUri(), id);
					
					long[] ids = {id};
					MusicUtils.removePlayIds(mContext, ids, 0);
					// Returning here leaves the cursor open and the rest of the rows untouched.
					if (resolver.delete(localUri, null, null ) <= 0){
						return false;
					}
					
					mLogger.d("+++delete mediastore,isLossless:" + isLossless + ",medisStoreId:" + mediaStoreId);
					if(isLossless == 0 && mediaStoreId > 0){
						resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,MediaStore.Audio.Media._ID + " = " + mediaStoreId, null);
					}
					
					File f = new File(filePath);
					if (f.exists()){
						f.delete();
					}
				}
				
			}while (cursor.moveToNext());
			
			cursor.close();
			
			return true;
		} catch (Exception ex){
			ex.printStackTrace();
			return false;
		}
	}
	/**
	 * The seven homepage entries, mType 1 to 7 (all songs, artists, albums, folders, downloads,
	 * recently played, recently added), without counts; getLocalMusicHomepage builds the same list
	 * with counts.
	 */
	public ArrayList<ItemData> getStaticLocalMusicHomepage() {
		ItemData itemdata;
		ArrayList<ItemData> arrayList = new ArrayList<ItemData>();
		itemdata = new ItemData();
		itemdata.mType = 1;
		itemdata.mTitle = mRes.getString(R.string.local_songs);
		itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_allsongs);
		arrayList.add(itemdata);
		
		itemdata = new ItemData();
		itemdata.mType = 2;
		itemdata.mTitle = mRes.getString(R.string.local_singer);
		itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_singer);
		arrayList.add(itemdata);
		
		itemdata = new ItemData();
		itemdata.mType = 3;
		itemdata.mTitle = mRes.getString(R.string.local_album);
		itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_thealbum);
		arrayList.add(itemdata);
		
		itemdata = new ItemData();
		itemdata.mType = 4;
		itemdata.mTitle = mRes.getString(R.string.local_file);
		itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_folder);
		arrayList.add(itemdata);
		
		itemdata = new ItemData();
		itemdata.mType = 5;
		itemdata.mTitle = mRes.getString(R.string.local_download);
		itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_download);
		arrayList.add(itemdata);
		
		itemdata = new ItemData();
		itemdata.mType = 6;
		itemdata.mTitle = mRes.getString(R.string.local_recent_play);
		itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_recentlyplayed);
		arrayList.add(itemdata);
		
		itemdata = new ItemData();
		itemdata.mType = 7;
		itemdata.mTitle = mRes.getString(R.string.local_recent_add);
		itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_recentlyadded);
		arrayList.add(itemdata);
		return arrayList;
	}
	/**
	 * Same entries as getStaticLocalMusicHomepage, each with mNumber from a separate provider
	 * query; the total time is logged.
	 */
	public ArrayList<ItemData> getLocalMusicHomepage() {
		long startTime =System.currentTimeMillis();
		ItemData itemdata;
		ArrayList<ItemData> arrayList = new ArrayList<ItemData>();
		itemdata = new ItemData();
		itemdata.mType = 1;
		itemdata.mTitle = mRes.getString(R.string.local_songs);
		itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_allsongs);
		itemdata.mNumber = getLocalMusicCount();
		arrayList.add(itemdata);
		
		itemdata = new ItemData();
		itemdata.mType = 2;
		itemdata.mTitle = mRes.getString(R.string.local_singer);
		itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_singer);
		itemdata.mNumber = getNumOfArtist();
		arrayList.add(itemdata);
		
		itemdata = new ItemData();
		itemdata.mType = 3;
		itemdata.mTitle = mRes.getString(R.string.local_album);
		itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_thealbum);
		itemdata.mNumber = getNumOfAlbum();
		arrayList.add(itemdata);
		
		itemdata = new ItemData();
		itemdata.mType = 4;
		itemdata.mTitle = mRes.getString(R.string.local_file);
		itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_folder);
		itemdata.mNumber = getNumOfFile();
		arrayList.add(itemdata);
		
		itemdata = new ItemData();
		itemdata.mType = 5;
		itemdata.mTitle = mRes.getString(R.string.local_download);
		itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_download);
		itemdata.mNumber = getNumOfDownload();
		arrayList.add(itemdata);
		
		itemdata = new ItemData();
		itemdata.mType = 6;
		itemdata.mTitle = mRes.getString(R.string.local_recent_play);
		itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_recentlyplayed);
		itemdata.mNumber = getNumOfRecentPlay();
		arrayList.add(itemdata);
		
		itemdata = new ItemData();
		itemdata.mType = 7;
		itemdata.mTitle = mRes.getString(R.string.local_recent_add);
		itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_recentlyadded);
		itemdata.mNumber = getNumOfRecentAdd();
		arrayList.add(itemdata);
		mLogger.d("+++getLocalPlaylist,cost :" + (System.currentTimeMillis() - startTime));
		return arrayList;
	}
	/**
	 * Passing "" as the excluded name lists every named playlist.
	 */
	public ArrayList<ItemData> getLocalPlaylist(int type){
		return getLocalPlaylist("", type,false);
	}

	public ArrayList<ItemData> getLocalPlaylist( int type,boolean bshowCount)
	{
		return getLocalPlaylist("",type,bshowCount);
	}
	/**
	 * Builds playlist rows (mType 8) plus a create-new row (mType 9, mNumber -1). A non-empty
	 * exceptName leaves out the playlist with that name. With no playlists the list holds only the
	 * create row; otherwise DIALOG puts it first and NORMAL last. Counts are queried per playlist
	 * only when bshowCount is true; otherwise mNumber is -1.
	 */
	private ArrayList<ItemData> getLocalPlaylist(String exceptName, int type,boolean bshowCount)
	{
		long startTime =System.currentTimeMillis();
		ItemData itemdata;
		ArrayList<ItemData> arrayList = new ArrayList<ItemData>();
		LocalController lc = new LocalController(mContext);
		StringBuilder where = new StringBuilder();
		// Stays null for the empty-name clause, which has no placeholder to bind.
		String[] selectionArgs = null;
		if( StringUtils.isEmpty(exceptName))
			where.append(MediaStore.Audio.Playlists.NAME + " != ''");
		else
		{
			where.append(MediaStore.Audio.Playlists.NAME + " != ?");
			selectionArgs = new String[]{ exceptName };
		}
		String whereclause = where.toString(); 
		String[] cols = new String[]{
			MediaStore.Audio.Playlists._ID,
			MediaStore.Audio.Playlists.NAME,
			MediaStore.Audio.Playlists.DATE_ADDED,
		};
		// A limit of 0 means no limit parameter is added to the URI; playlists come oldest first
		// by date_added.
		Cursor cursor = lc.query(mContext,
				TingMp3DB.PlaylistColumns.getContentUri(),
				cols,
				whereclause,
				selectionArgs,
				"date_added ASC ",
				0);
		
		
		// An empty or failed query still yields the create-new row, so callers always get at least
		// one item.
		if(cursor == null || cursor.getCount() == 0){
			itemdata = new ItemData();
			itemdata.mType = 9;
			itemdata.mTitle = mRes.getString(R.string.local_playlist_new);
			itemdata.mNumber = -1;
			if( type == PLAYLIST_TYPE_NORMAL)
				itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_newlist);
			else
				itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_list_dropdown_playlist);
			arrayList.add(itemdata);
			
			if(cursor != null){
				cursor.close();
			}
			return arrayList;
		}
		
		if(cursor != null){
			cursor.moveToFirst();
			final int colidx;
			int nidx_playname;
			try {
				colidx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
				nidx_playname = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME);
			} catch (IllegalArgumentException ex) {
				itemdata = new ItemData();
				itemdata.mType = 9;
				itemdata.mTitle = mRes.getString(R.string.local_playlist_new);
				itemdata.mNumber = -1;
				if( type == PLAYLIST_TYPE_NORMAL)
					itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_newlist);
				else
					itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_list_dropdown_playlist);
				arrayList.add(itemdata);
				cursor.close();
				return arrayList;
			}
			// The create row goes first in dialog mode, so the click listener sees mType 9 at
			// position 0.
			if(type == PLAYLIST_TYPE_DIALOG)
			{
				itemdata = new ItemData();
				itemdata.mType = 9;
				itemdata.mTitle = mRes.getString(R.string.local_playlist_new);
				itemdata.mNumber = -1;
				if( type == PLAYLIST_TYPE_NORMAL)
					itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_newlist);
				else
					itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_list_dropdown_playlist);
				arrayList.add(itemdata);
			}
			// Rows are read in cursor order, advancing once per item after moveToFirst above.
			int len = cursor.getCount();
			for (int i = 0; i < len; i++) {
				itemdata = new ItemData();
				itemdata.mType = 8;
				itemdata.mTitle = cursor.getString(nidx_playname);
				itemdata.mId = cursor.getLong(colidx);
				if( type == PLAYLIST_TYPE_NORMAL)
					itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_thelocallist);
				else
					itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_list_dropdown_thelocallist);
				// Each count is one more provider query, so showing counts costs one query per
				// playlist.
				if(bshowCount){
					itemdata.mNumber =getSongNumOfPlaylist(itemdata.mId);
				}else{
					itemdata.mNumber = -1;
				}
				arrayList.add(itemdata);
				cursor.moveToNext();
			}
			// In normal mode the create row is appended after all playlists.
			if( type == PLAYLIST_TYPE_NORMAL)
			{
				itemdata = new ItemData();
				itemdata.mType = 9;
				itemdata.mTitle = mRes.getString(R.string.local_playlist_new);
				itemdata.mNumber = -1;
				if( type == PLAYLIST_TYPE_NORMAL)
					itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_tab_newlist);
				else
					itemdata.mIcon = mContext.getResources().getDrawable(R.drawable.ic_list_dropdown_playlist);
				arrayList.add(itemdata);
			}
			mLogger.d("+++getLocalPlaylist,cost :" + (System.currentTimeMillis() - startTime));
			cursor.close();
		}
		
		return arrayList;
	}
	/**
	 * Replaces any earlier listener; pass null to stop notifications.
	 */
	public void setSuccessListener(SuccessListener cb)
	{
		mSuccessCb = cb;
	}
	
	
	/**
	 * Stores a one-element selection and the single add type, then opens the picker. mContext is
	 * replaced by the given context, so later toasts and queries use it. title is passed as the
	 * excluded playlist name.
	 */
	public void addSongIdToPlaylist(Context context,long songId,String title)
	{
		mSelectIds = new long[]{songId};
		mAddType = ADD_TYPE_SINGLE;
		// Only the single-song entry swaps mContext; the multi-song form keeps the existing one.
		mContext = context;
		createPlaylistDialog( context,  title);
	}
	/**
	 * An empty or null selection returns before any dialog opens, but mSelectIds and mAddType are
	 * still overwritten.
	 */
	public void addSongIdToPlaylist(Context context,long[] songIds,String title)
	{
		mSelectIds =songIds;
		mAddType = ADD_TYPE_MUT;
		if(mSelectIds==null || mSelectIds.length ==0)
			return;
		createPlaylistDialog( context,  title);
	}
	/**
	 * Loads the picker entries with title as the excluded name and shows them; getLocalPlaylist
	 * always returns at least the create row.
	 */
	void createPlaylistDialog(Context context,String title)
	{
		mPlaylistDatas = getLocalPlaylist(title,PLAYLIST_TYPE_DIALOG,false);
		if(mPlaylistDatas==null || mPlaylistDatas.size() ==0)
			return;
		mPlaylistDialog = DialogUtils.getListDialog(context,"添加到播放列表", mPlaylistDatas, mListItemClickListener,mCancelClicked2);
		mPlaylistDialog.show();
	}
	/**
	 * Dismisses the picker first, then either opens the create dialog carrying the pending ids
	 * (mType 9) or adds them to the chosen playlist with the stored add type.
	 */
	private final AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {

			if (mPlaylistDialog != null) {
				mPlaylistDialog.dismiss();
			}
			if (mPlaylistDatas == null || mPlaylistDatas.size() == 0)
				return;
			// position must index mPlaylistDatas in the same order as the dialog list.
			ItemData itemData = mPlaylistDatas.get(position);

			// Create-new row: the pending ids go to onMainPlaylistCreate(long[]), so they are
			// added once the new playlist is saved.
			if (itemData.mType == 9) {
				// add new playlist
				onMainPlaylistCreate(mSelectIds);
			} else {
				LogController.createInstance(mContext).pvListClicked("pl3");
				addToPlaylist(mContext, mSelectIds, itemData.mId,
						mAddType);

			}		
		}
	};
	/**
	 * Only closes the picker; the pending selection fields are left as they are.
	 */
	private  View.OnClickListener mCancelClicked2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPlaylistDialog != null) {
				mPlaylistDialog.dismiss();
			}
		}
	};

	/**
	 * Notified after addToPlaylist inserts rows.
	 */
	public interface SuccessListener{
		public void success();
	}

	Resources mRes;
    LayoutInflater mInflater;
    /**
     * Created on the first onMainPlaylistCreate and reused until dismissDialogs clears it.
     */
    Dialog mCreateDialog;
    EditText mPlaylistName;
    TextView mConfirmBtn;
    int mCreateListType;
    /**
     * Null means the playlist is created without preselected songs, so saving opens the song
     * picker activity; non-null means saving adds these ids directly.
     */
    long[] mSelectedSongIds = null;
    Dialog mPlaylistDialog;
    /**
     * Warns when the name reaches exactly ONCE_CLEAR_NUM characters and is not all blank; the text
     * is not cut or changed here.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

			@Override
			public void onTextChanged(CharSequence sequence, int start,
					int before, int count) {
			String tmp_playlist_name = sequence.toString();
			 // Example: typing the 40th character warns; pasting a 45-character name skips the
			 // exact-length check and gives no warning.
			 if( tmp_playlist_name.trim().length() != 0 && tmp_playlist_name.length()==ONCE_CLEAR_NUM){
			 	MusicUtils.showToast(mContext,  
				"列表最多输入"+ONCE_CLEAR_NUM +"个字符.");
			 }
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
    
    /**
     * 
     * @param playlistType CREATE_PLAY_LIST_A or CREATE_PLAY_LIST_B
     */
    public void onMainPlaylistCreate(int playlistType) {
    	// Opens the create-playlist dialog prefilled with a free name from makePlaylistName. It
    	// clears mSelectedSongIds, so callers that want direct insertion must set the ids after
    	// this call.
    	mLogger.d("+++onMainPlaylistCreate");
        mCreateListType = playlistType;
        // Cleared before showing so a previous selection is not added to a playlist created from
        // elsewhere.
        mSelectedSongIds = null;
        
        String name = makePlaylistName(); 
    	
        // The view, listeners and dialog are built only once; later calls just refill the name.
        if( mCreateDialog == null )
        {
        	 LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.layout_create_playlist, null);
             mPlaylistName = (EditText) view.findViewById(R.id.create_playlist);
             mPlaylistName.addTextChangedListener(mTextWatcher);
             mConfirmBtn = (TextView) view.findViewById(R.id.create_playlist_save);
             mConfirmBtn.setOnClickListener(mSaveClicked);
             TextView cancelBtn = (TextView) view.findViewById(R.id.create_playlist_cancel);
             cancelBtn.setOnClickListener(mCancelClicked);
        
    		mCreateDialog = DialogUtils.createDialog(mContext) ;
    		mCreateDialog.setContentView(view);
        }
    	// Cursor at the end so the user can append to the suggested name.
    	mPlaylistName.setText(name);
        mPlaylistName.setSelection(name.length());

    	mCreateDialog.show();
    }
    /**
     * create playlist:<br>
     * 1. Find the default playlist name.<br>
     * 2. Create the new playlist.<br>
     * 3. Add the selected songs to the playlist
     * @param songIds
     */
    public void onMainPlaylistCreate(long[] songIds) {
    	// Ids are assigned after the call because the call resets mSelectedSongIds; the save
    	// handler reads them only when clicked.
    	onMainPlaylistCreate(2);
    	mSelectedSongIds = songIds;
    	mLogger.d("+++onMainPlaylistCreate,songId:" + mSelectedSongIds.toString());
    	
    }

    /**
     * Closes the create dialog without changing mSelectedSongIds.
     */
    private View.OnClickListener mCancelClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mCreateDialog != null)
            {

                mCreateDialog.dismiss();

            }
        }
    };
    /**
     * On save: an empty name shows a toast; a name already used by a playlist shows the exists
     * toast; otherwise the playlist is inserted, the dialog closed, and the new id parsed from the
     * returned URI. Without preselected songs the song picker activity opens; with them the songs
     * are added at once.
     */
    private View.OnClickListener mSaveClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String name = mPlaylistName.getText().toString();
            if (StringUtils.isEmpty(name)) {
            	MusicUtils.showToast(mContext, mRes.getString(R.string.playlist_null));
            } else {
                ContentResolver resolver = mContext.getContentResolver();
                // -1 from idForplaylist means no playlist has this name yet.
                int similar_id = idForplaylist(name);
                if( similar_id<0)//当前打算创建的列表名在歌单中不存在
                {
                    LogController logController = LogController.createInstance(mContext);
                    logController.pvListClicked("pl0");
                	ContentValues values = new ContentValues(1);
                	values.put(MediaStore.Audio.Playlists.NAME, name);
                	Uri uri = resolver.insert(TingMp3DB.PlaylistColumns.getContentUri(), values);
                	if( mCreateDialog != null )
                		mCreateDialog.dismiss();
                	long playlist = 0 ;
                	// The second path segment of the returned URI is taken as the id. Example: a
                	// path of /playlists/12 gives segments [playlists, 12] and an id of 12; an
                	// empty segment leaves the id at 0.
                	String seg = uri.getPathSegments().get(1);
          	    	mLogger.d("+++insert success ,uri:" + uri.toString());
                	if( !StringUtils.isEmpty(seg))
                	{
                    	playlist = Long.parseLong(seg);
                	}
                	
                    // No preselected songs means the playlist was created on its own, so the user
                    // is sent to pick songs for it.
                    if( mSelectedSongIds == null )//如果列表是后台创建的话，要跳转到去选择页面.
                    {
                    	mLogger.d("+++insert success ,playlist:" + playlist);
                        gotoAddToPlaylist(name, playlist);
                    }
                    //如果是从编辑页创建列表，则直接添加歌曲
                    else
                    {
                		// addToPlaylist already shows its own count toast, so the user sees that
                		// one and then this add_success toast.
                		logController.pvListClicked("pl3");
                    	addToPlaylist(mContext, mSelectedSongIds, playlist);
            			MusicUtils.showToast(mContext,mRes.getString(R.string.add_success));
                    }
                }
                else
                {
                	MusicUtils.showToast(mContext, mRes.getString(R.string.playlist_exist));
                }
            }
        }
    };

    /**
     * Uses the localized playlist-name string as the template, so suggestions look like that
     * string followed by 1, 2, 3 and so on.
     */
    private String makePlaylistName() {
        String template = mRes.getString(R.string.local_playlist);
        return makeNewPlaylistName(template);
    }
    /**
     * Passes the playlist name and id under the PLAYLIST_NAME and PLAYLIST_ID extra keys.
     */
    void gotoAddToPlaylist(String key, long id)
    {
        Intent intent = new Intent();
        intent.setClass(mContext, LocalAddToPlaylistActivity.class);
        intent.putExtra(PLAYLIST_NAME, key);
        intent.putExtra(PLAYLIST_ID, id);
        mContext.startActivity(intent);
    }

	/**
	 * All songs matching an optional search, sorted by title key. Each space-separated word
	 * becomes its own title_key LIKE condition and all are joined with AND. Example: "foo bar"
	 * gives two LIKE placeholders bound to '%' + keyFor("foo") + '%' and '%' + keyFor("bar") +
	 * '%'. A null filter applies only the size/dir filter.
	 */
	public Cursor getTracksCursor(AsyncQueryHandler async, String[] cols,
			String filter) {
		StringBuilder where = new StringBuilder();
		String sortOrder = MediaStore.Audio.Media.TITLE_KEY + " ASC ";
		Uri uri = TingMp3DB.MusicInfoColumns.getContentUri();
		String[] keywords = null;
		if (filter != null) {
			// Consecutive spaces produce empty words, and each still adds a condition.
			String[] searchWords = filter.split(" ");
			keywords = new String[searchWords.length];
			Collator col = Collator.getInstance();
			col.setStrength(Collator.PRIMARY);
			for (int i = 0; i < searchWords.length; i++) {
				keywords[i] = '%' + MediaStore.Audio.keyFor(searchWords[i])
						+ '%';
			}
			// The placeholder count equals searchWords.length, matching the keywords array.
			for (int i = 0; i < searchWords.length; i++) {
				if (i > 0)
					where.append(" AND ");
				where.append(MediaStore.Audio.Media.TITLE_KEY + " LIKE ?");
			}
		}
		// The size/dir clause is joined with AND only when search conditions already exist.
		String filterC = TingMp3DB.filterSizeAndDirs(mContext);
		if (!StringUtils.isEmpty(filterC)) {
			if (!StringUtils.isEmpty(where.toString()))
				where.append(" AND ");
			where.append(filterC);
		}
		String whereclause = where.toString();
		mLogger.d("++++where:" + whereclause);

		Cursor ret = null;
		// The async form returns null; the cursor arrives at the handler with token 0.
		if (async != null) {
			async.startQuery(0, null, uri, cols, whereclause, keywords,
					sortOrder);
		} else {
			ret = query(uri, cols, whereclause, keywords, sortOrder);
		}
		return ret;
	}
	/**
	 * @param mode: 0-->artist; 1-->album; 2-->folder path
	 */
	public long[] getSongIDs(String id, int mode){
		// Returns the _id of every song whose artist (mode 0), album (1) or save_path (2) equals
		// id, in cursor order. Returns null for a null id, a null cursor or an unsupported
		// operation.
		if (id != null){
			ContentResolver resolver = mContext.getContentResolver();
			String[] mSongCols = new String[] {
		               MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE};
			Uri uri = TingMp3DB.MusicInfoColumns.getContentUri();
			StringBuilder where = new StringBuilder();
			String filterC = TingMp3DB.filterSizeAndDirs(mContext);
			if (!StringUtils.isEmpty(filterC)) {
				if (!StringUtils.isEmpty(where.toString()))
					where.append(" AND ");
				where.append(filterC);
			}
			// Each mode appends exactly one placeholder, which the single-element selection
			// argument fills.
			if(mode == 0){
				where.append(" AND " + MediaStore.Audio.Media.ARTIST + " = ?");
			} else if (mode == 1){
				where.append(" AND " + MediaStore.Audio.Media.ALBUM + " = ?");
			} else if (mode == 2){
				where.append(" AND save_path = ?");
			}
			Cursor cursor = null;
			try {
				cursor = resolver.query(uri, mSongCols, where.toString(), new String[]{id}, null);
				if ( cursor == null){
					return null;
				}
			} catch (UnsupportedOperationException ex) {
				mLogger.d("+++delete,couldn't get songIDs : " + id);

				return null;
			}
			// The array is sized from the row count, so each row fills one slot in order.
			long[] ids = new long[cursor.getCount()];
			if (cursor.moveToFirst()){
				int i = 0;
				do {
					long songId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
					ids[i ++] = songId;
				} while (cursor.moveToNext());
			}
			cursor.close();
			return ids;		
			}
			return null;
	}

	
	/**
	 * Number of distinct album values among songs passing the size/dir filter; 0 when the query
	 * fails or throws.
	 */
	public int getNumOfAlbum(){
		ContentResolver resolver = mContext.getContentResolver();
		// An aggregate projection returns one row with one column, read with getInt(0).
		String[] cols = new String[] { "count( distinct album)" };
		Uri uri = TingMp3DB.MusicInfoColumns.getContentUri();
		StringBuilder where = new StringBuilder();
		String filterC = TingMp3DB.filterSizeAndDirs(mContext);
		if (!StringUtils.isEmpty(filterC)) {
			if (!StringUtils.isEmpty(where.toString()))
				where.append(" AND ");
			where.append(filterC);
		}
		Cursor cur = null;
		int nCount = 0;
		try {
			cur = resolver.query(uri, cols,
					where.toString(), null, null);

			if (cur != null) {
				cur.moveToFirst();
				nCount = cur.getInt(0);
			}
		} catch (Exception e) {
			if (cur != null) {
				cur.close();
			}
		}
		
		return nCount;
	}
	
	/**
	 * Number of distinct save_path values, which the homepage shows as the folder count.
	 */
	public int getNumOfFile(){
		ContentResolver resolver = mContext.getContentResolver();
		String[] cols = new String[] { "count( distinct save_path)" };
		Uri uri = TingMp3DB.MusicInfoColumns.getContentUri();
		StringBuilder where = new StringBuilder();
		String filterC = TingMp3DB.filterSizeAndDirs(mContext);
		if (!StringUtils.isEmpty(filterC)) {
			if (!StringUtils.isEmpty(where.toString()))
				where.append(" AND ");
			where.append(filterC);
		}
		
		Cursor cur = null;
		int nCount = 0;
		try {
			cur = resolver.query(uri, cols,
					where.toString(),null, null);

			if (cur != null) {
				cur.moveToFirst();
				nCount = cur.getInt(0);
			}
		} catch (Exception e) {
			if (cur != null) {
				cur.close();
			}
		} 
		return nCount;
	}
	
	/**
	 * Counts songs flagged is_played=1 by fetching matching rows, then caps the result at 100.
	 */
	public int getNumOfRecentPlay(){
		ContentResolver resolver = mContext.getContentResolver();
		String[] mSongCols = new String[] {
	               MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE};
		Uri uri = TingMp3DB.MusicInfoColumns.getContentUri();
		StringBuilder where = new StringBuilder();
		String filterC = TingMp3DB.filterSizeAndDirs(mContext);
		if (!StringUtils.isEmpty(filterC)) {
			if (!StringUtils.isEmpty(where.toString()))
				where.append(" AND ");
			where.append(filterC);
		}
		where.append(" AND is_played=1 ");
		
		Cursor cursor = null;
		int nCount = 0;
		try {
			cursor = resolver.query(uri, mSongCols, where.toString(), null, null);
			if ( cursor == null){
				nCount =0; 
			}else{
				nCount = cursor.getCount();
				// Example: 250 played songs are shown as 100.
				if(nCount > 100){
					nCount = 100;
				}
				cursor.close();
			}
		} catch (Exception ex) {
			if( cursor != null )
				cursor.close();
			nCount = 0;
		}
		return nCount;
	}
	
	/**
	 * Uses the same data_from != 0 condition as getDownloadSongsCursor, so the badge matches that
	 * list.
	 */
	public int getNumOfDownload(){
		ContentResolver resolver = mContext.getContentResolver();
		String[] mSongCols = new String[] {
	               MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE};
		Uri uri = TingMp3DB.MusicInfoColumns.getContentUri();
		StringBuilder where = new StringBuilder();
		String filterC = TingMp3DB.filterSizeAndDirs(mContext);
		if (!StringUtils.isEmpty(filterC)) {
			if (!StringUtils.isEmpty(where.toString()))
				where.append(" AND ");
			where.append(filterC);
		}
		where.append(" AND data_from!=0");
		
		Cursor cursor = null;
		int nCount = 0;
		try {
			cursor = resolver.query(uri, mSongCols, where.toString(), null, null);
			if ( cursor == null){
				nCount =0; 
			}else{
				nCount = cursor.getCount();				
				cursor.close();
			}
		} catch (Exception ex) {
			if( cursor != null )
				cursor.close();
			nCount = 0;
		}
		return nCount;
	}
	
	/**
	 * Counts songs whose date_added is later than the last clean time stored in preferences,
	 * capped at 100 like the recently-played count.
	 */
	public int getNumOfRecentAdd(){
		ContentResolver resolver = mContext.getContentResolver();
		String[] mSongCols = new String[] {
	               MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE};
		Uri uri = TingMp3DB.MusicInfoColumns.getContentUri();
		StringBuilder where = new StringBuilder();
		String filterC = TingMp3DB.filterSizeAndDirs(mContext);
		if (!StringUtils.isEmpty(filterC)) {
			if (!StringUtils.isEmpty(where.toString()))
				where.append(" AND ");
			where.append(filterC);
		}
		PreferencesController pc = PreferencesController.getPreferences(mContext);
		// The stored value is compared directly with date_added, so both must use the same unit.
		long seconds = pc.getLastCleanTime();
		where.append(" AND date_added> " + seconds +" ");
		
		Cursor cursor = null;
		int nCount = 0;
		try {
			cursor = resolver.query(uri, mSongCols, where.toString(), null, null);
			if ( cursor == null){
				nCount =0; 
			}else{
				nCount = cursor.getCount();
				// Example: 130 songs added since the last clean are shown as 100.
				if(nCount > 100){
					nCount = 100;
				}
			}
		} catch (Exception ex) {
			if( cursor != null )
				cursor.close();
			nCount = 0;
		}
		
		return nCount;
	}
	/**
	 * Number of distinct artist values among filtered songs.
	 */
	public int getNumOfArtist(){
		ContentResolver resolver = mContext.getContentResolver();
		String[] cols = new String[] { "count( distinct artist)" };
		Uri uri = TingMp3DB.MusicInfoColumns.getContentUri();
		StringBuilder where = new StringBuilder();
		String filterC = TingMp3DB.filterSizeAndDirs(mContext);
		if (!StringUtils.isEmpty(filterC)) {
			if (!StringUtils.isEmpty(where.toString()))
				where.append(" AND ");
			where.append(filterC);
		}
		Cursor cur = null;
		int nCount = 0;
		try {
			cur = resolver.query(uri, cols,
					where.toString(), null, null);

			if (cur != null) {
				cur.moveToFirst();
				nCount = cur.getInt(0);
			}
		} catch (Exception e) {
			if (cur != null) {
				cur.close();
			}
		}
		
		return nCount;
	}
	
	/**
	 * Member count of one playlist after the size/dir filter; 0 on a null cursor or exception.
	 */
	public int getSongNumOfPlaylist(long nPlaylistID){
		ContentResolver resolver = mContext.getContentResolver();
		String[] cols = new String[] { "count(*)" };
		StringBuilder where = new StringBuilder();
		String filterC = TingMp3DB.filterSizeAndDirs(mContext);
		if (!StringUtils.isEmpty(filterC)) {
			where.append(filterC);
		}
		Uri uri = TingMp3DB.PlaylistMemberColumns.getContentUri(nPlaylistID);
		int nCount =0;
		Cursor cur = null;
		try {
			cur = resolver.query(uri, cols, where.toString(), null, null);
			if( cur == null)
				nCount = 0; 
			else
			{
				cur.moveToFirst();
				nCount = cur.getInt(0);
				cur.close();
			}
		} catch (Exception ex) {
			if( cur != null )
				cur.close();
			nCount = 0;
		}
		return nCount;
		
	}
	/**
	 * Count of all songs passing the size/dir filter; the where clause is empty when no filter
	 * applies.
	 */
	public int getLocalMusicCount() {
		ContentResolver resolver = mContext.getContentResolver();
		String[] cols = new String[] { "count(*)" };
		Uri uri = TingMp3DB.MusicInfoColumns.getContentUri();
		StringBuilder where = new StringBuilder();
		String filterC = TingMp3DB.filterSizeAndDirs(mContext);
		if (!StringUtils.isEmpty(filterC)) {
			where.append(filterC);
		}
		int numOfLocalSong = 0;
		Cursor cur = null;
		try {
			cur = resolver.query(uri, cols, where.toString(),
					null, null);
			if (cur == null)
				numOfLocalSong = 0;
			else {
				cur.moveToFirst();
				numOfLocalSong = cur.getInt(0);
				cur.close();
			}
		} catch (Exception ex) {
			if (cur != null)
				cur.close();
			numOfLocalSong = 0;
		}
		return numOfLocalSong;
	}
	
	/**
	 * Reads folder rows from the music-path table with the caller's raw where clause and returns
	 * path to track count, ordered by path. If a path repeats, the first row's count is kept.
	 * Errors are logged and whatever was collected before them is returned.
	 */
	public TreeMap<String, Integer> getAudioFolders(String where)
	{
		Cursor cursor = null;
		TreeMap<String, Integer> newDirs = new TreeMap<String, Integer>();
		mLogger.d("+++getAudioFolders query,");
		try
		{
			String[] cols = new String[]{
				"_id",
				"save_path",
				"number_of_tracks"
			};
			cursor = mContext.getContentResolver().query(TingMp3DB.MusicPathColumns.getContentUri(), cols, where, null, null);
			if( cursor!=null && cursor.getCount() > 0)
			{
				int indexPath = cursor.getColumnIndexOrThrow("save_path");
				int indexSize = cursor.getColumnIndexOrThrow("number_of_tracks");
				cursor.moveToFirst();
				String path ;
				int nCount;
				do
				{
					path = cursor.getString(indexPath);
					nCount = cursor.getInt(indexSize);
					// The first occurrence of a path wins; later duplicates are ignored.
					if (!newDirs.containsKey(path)){
						newDirs.put(path, nCount);
					}
				} while (cursor.moveToNext());
			}
		}
		catch(Exception ex)
		{
			mLogger.d("+++getAudioFolders,exception:" + ex);
		}
		finally
		{
			if( cursor != null )
				cursor.close();
		}
		return newDirs;
	}
	
	/**
	 * Builds a record for a file missing from every table: the title is the file name without its
	 * last extension, the artist and album are the Chinese unknown labels. Example:
	 * "/sdcard/a/song.mp3" gives "song"; "/x/.hidden" keeps ".hidden" because the dot is at index
	 * 0.
	 */
	private BaiduMp3MusicFile getMusicFileByPath(String strSubPath)
	{
		BaiduMp3MusicFile bm;
		// lastIndexOf returns -1 for a path without "/", so substring(0) keeps the whole string.
		int start =strSubPath.lastIndexOf("/");
		String substring = strSubPath.substring(start + 1);
		int end = substring.lastIndexOf(".");
		if( end > 0)
			substring = substring.substring(0,end);
		bm = new BaiduMp3MusicFile();
		// -1 marks the record as having no row in the music info table.
		bm.mIdInMusicInfo = -1;
		bm.mTrackName  = substring;
		bm.mPath = strSubPath;
		bm.mArtistName = "未知艺术家";
		bm.mAlbumName ="未知专辑";
		return bm;
	}
	public BaiduMp3MusicFile getMusicFile(String strSubPath){
		Cursor cursor = null;
		BaiduMp3MusicFile bm ;
		ContentResolver resolver =  mContext.getContentResolver();
		Uri uri; 
		String where ;
		String[] selectionArgs;
		// A media content URI already names the row, so no selection is needed.
		if( strSubPath.startsWith("content://media/"))
		{
			uri = Uri.parse(strSubPath); 
			where = null;
			selectionArgs = null;
		}
		else
		{
            uri = MediaStore.Audio.Media.getContentUriForPath(strSubPath);
            where = MediaStore.Audio.Media.DATA + "=?";
            selectionArgs = new String[] { strSubPath };
		}
		
		try {
	        String[] cols = new String[] {
                    "audio._id AS _id",
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.MIME_TYPE };
	        cursor = resolver.query(uri, cols,  where , selectionArgs , null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				long nMusicId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				// Local table data carries image and lyric paths that the MediaStore row does not.
				bm = getBaiduMp3FileByMediaStoreId(nMusicId);
				mLogger.d("+++getMusicFile,mediaStoreId:" + nMusicId);
				// In this fallback mIdInMusicInfo holds the MediaStore _id from column 0, not a
				// local table id.
				if(bm == null){
					bm = new BaiduMp3MusicFile();
					bm.mIdInMusicInfo = cursor.getLong(0);
					bm.mArtistName = cursor.getString(1);
					bm.mAlbumName = cursor.getString(2);
					bm.mTrackName = cursor.getString(3);
					bm.mPath = cursor.getString(4);
				}
				
				cursor.close();
			}
			else
			{
				// An empty or null cursor falls through to the path-based placeholder.
				bm = getMusicFileByPath( strSubPath);
			}
		} catch (UnsupportedOperationException ex) {
			mLogger.d("+++open the file path ,error:" + ex.toString());
			bm = null;
			if( cursor != null)
				cursor.close();
		}
		return bm;
	}
	private static boolean isEmpty(String str){
		return (str == null || str.length() == 0);
	}
	/**
	 * Looks up the local row linked to a MediaStore id; ids below 1 and missing rows give null.
	 * Image and lyric paths are kept only when the file exists, otherwise "".
	 */
	private BaiduMp3MusicFile getBaiduMp3FileByMediaStoreId(long nMediaStoreId){
		if( nMediaStoreId <1 )
			return null;
		BaiduMp3MusicFile bm ;
		String[] cols = new String[]{
			"_id",	
			"_data",		
			"title",		
			"artist",		
			"album",		
			"mediastore_id",
			"album_image",
			"artist_image",
			"lyric_path",
			"is_lossless"
		};
		// The id is a long, so concatenating it into the clause cannot add SQL text.
		String where = "mediastore_id = " + nMediaStoreId;
		Cursor cursor = mContext.getContentResolver().query(TingMp3DB.MusicInfoColumns.getContentUri(), cols, where, null, null);
		
		bm = new BaiduMp3MusicFile(); 
		if(cursor == null || cursor.getCount() <= 0){
			mLogger.d("++++cursor is null,,error state");
			return null;
		}
		cursor.moveToFirst();
			bm.mIdInMusicInfo = cursor.getLong(0);
			bm.mPath = cursor.getString(1);
			String tmp = cursor.getString(2);
			if(isEmpty(tmp)){
				bm.mTrackName = ""; 
			}else{
				bm.mTrackName = tmp;
			}
			tmp = cursor.getString(3);
			if(isEmpty(tmp)){
				bm.mArtistName = ""; 
			}else{
				bm.mArtistName = tmp ;
			}
			tmp = cursor.getString(4);
			if(isEmpty(tmp)){
				bm.mAlbumName = ""; 
			}else{
				bm.mAlbumName = tmp; 
			}
			
				// Column 6 is album_image in the projection above; a stale path becomes "".
				String tmp2 = cursor.getString(6);
				if( !StringUtils.isEmpty(tmp2)){
					File file = new File(tmp2);
					if(file.exists()){
						bm.mAlbumImage = tmp2; 
					}else{
						bm.mAlbumImage = "";
					}
				}else{
					bm.mAlbumImage = "";
				}
			
				tmp = cursor.getString(8);
			if(!StringUtils.isEmpty(tmp)){
				File file = new File(tmp);
				File file2 = new File(tmp);
				if(file.exists()){
					bm.mLyricPath = tmp;
				}else{
					bm.mLyricPath = "";
				}
			}else{
				bm.mLyricPath = "";
			}			
		
		cursor.close();
		return bm;
	}
	/**
	 * get local file by music info database;<br>
	 * 根据本地数据库,获取歌曲信息
	 * @param nMusicId the _id in the music info table
	 * @return
	 */
	public BaiduMp3MusicFile getMusicFile(long nMusicId){
		
		// Ids below 1 give null before any query; otherwise the row is read through its content
		// URI.
		mLogger.d("+++getMusicFile,idInMusicInfo:" + nMusicId);
		if( nMusicId <1 )
			return null;
		return getBaiduMp3FileByMusicInfoId(nMusicId);
	}
	/**
	 * Reads one local row into a record with mMusicType 0. The fixed column indices in this method
	 * and in getImagePath and getLyricPath depend on the projection order, so the cols array must
	 * not be reordered. Returns null for ids below 1 or a missing row.
	 */
	private BaiduMp3MusicFile getBaiduMp3FileByMusicInfoId( long idInmusicInfo){
		if( idInmusicInfo <1 )
			return null;
		BaiduMp3MusicFile bm ;
		String[] cols = new String[]{
			"_id",	
			"_data",		
			"title",		
			"artist",		
			"album",		
			"mediastore_id",
			"album_image",
			"artist_image",
			"lyric_path",
			"is_lossless",
			"duration"
		};
		// Appending the id addresses one row, so no selection clause is needed.
		Uri temp_uri = ContentUris.withAppendedId(TingMp3DB.MusicInfoColumns.getContentUri(), idInmusicInfo);

		Cursor cursor = mContext.getContentResolver().query(
				temp_uri, 
				cols, 
				null, 
				null, 
				null);

		bm = new BaiduMp3MusicFile(); 
		bm.mMusicType = 0;
		if(cursor == null || !cursor.moveToFirst()){
			mLogger.d("++++cursor is null,,error state");
			if( cursor != null){
				cursor.close();
			}
			return null;
		}
		mLogger.d("+++getBaiduMp3FileByMusicInfoId,cursor count:" + cursor.getCount());
			bm.mIdInMusicInfo = idInmusicInfo;
			bm.mPath = cursor.getString(1);
			mLogger.d("++++get local music path:" + bm.mPath);
			String tmp = cursor.getString(2);
			if( StringUtils.isEmpty(tmp)){
				bm.mTrackName = ""; 
			}else{
				bm.mTrackName = tmp;
			}
			tmp = cursor.getString(3);
			if( StringUtils.isEmpty(tmp)){
				bm.mArtistName = ""; 
			}else{
				bm.mArtistName = tmp;
			}
			tmp = cursor.getString(4);
			if(StringUtils.isEmpty(tmp)){
				bm.mAlbumName = ""; 
			}else{
				bm.mAlbumName = tmp; 
			}
			// mId_1 receives the mediastore_id column.
			bm.mId_1 = cursor.getLong(5);
			// Album image first, artist image as fallback, each used only if the file exists.
			bm.mImagePath = getImagePath(cursor);
			mLogger.d("++++find image file,path;" + bm.mImagePath);
			bm.mLyricPath = getLyricPath(cursor);
			bm.mDuration = cursor.getLong(10);
			mLogger.d("++++find lyric file,path;" + bm.mLyricPath);
			cursor.close();
		return bm;
	}


	/**
	 * 获取歌词文件.
	 * @param cursor
	 * @return
	 */
	private String getLyricPath(Cursor cursor){
			// Column 8 is lyric_path in the projections of both lookup methods; a path to a
			// missing file gives "".
			String tmp2 = cursor.getString(8);
		if( !StringUtils.isEmpty(tmp2)){
			File file = new File(tmp2);
			if(file.exists()){
				return tmp2;
			}else{
				return "";
			}
		}else{
			return "";
		}
	}
	/**
	 * Returns the album image (column 6) if that file exists, else the artist image (column 7) if
	 * that file exists, else "".
	 */
	private String getImagePath(Cursor cursor){
		//优先选择专辑图片.
		
		String ret = "";
		String tmp2 = cursor.getString(6);
			if( !StringUtils.isEmpty(tmp2)){
				File file = new File(tmp2);
				if(file.exists()){
					ret =  tmp2; 
				}else{
					ret = "";
				}
			}else{
					ret ="";
			}
		
		// The artist image is tried only when the album image gave nothing.
		if( StringUtils.isEmpty(ret)){
			tmp2 = cursor.getString(7);
			if( !StringUtils.isEmpty(tmp2)){
				File file = new File(tmp2);
				if(file.exists()){
					ret =  tmp2; 
				}else{
					ret = "";
				}
			}else{
					ret ="";
			}
		}
		return ret;
	}
	/**
	 * Creates each app directory that is missing or is not a directory; existing ones are only
	 * logged.
	 */
	public static void checkSdcardFolder(){
		ArrayList<File> arrayList = EnvironmentUtilities.getTingMp3AllDirectory();
		int num = arrayList.size();
		for(int i=0; i<num; i++){
			File file = arrayList.get(i);
				if( FileUtils.isDirectory(file) && file.exists()){
					System.out.println(file.getAbsolutePath() + " is exist");
				}else{
					FileUtils.createNewDirectory(file);
				}
		}
	}

	public static void clearCacheFile() {
		String strPath = EnvironmentUtilities.getTingMusicCachePath();
		Log.d("BaiduMusic","+++clearCacheFile,dir:" + strPath);
		if( StringUtils.isEmpty(strPath))
			return ;
		File dir = null;
		try	{
			dir = new File(strPath);
			dir.exists();
		}catch (Exception localException)	{}
		
	}
	/**
	 * Accepts non-directory files whose lowercased extension is "part". Example: "song.mp3.PART"
	 * has extension "part" and is accepted; "song.mp3" is rejected.
	 */
	private static FileFilter fileFilter = new FileFilter(){
		@Override
		public boolean accept(File file) {
			String strFileType =  FilenameUtils.getExtension(file.getName().toLowerCase());
			Log.d("BaiduMusic","+++clearCacheFile,fileFilter,tmp:" + strFileType);
			// The extension is compared with a leading dot, so ".part" must equal "." plus the
			// extension.
			if(  StringUtils.isEmpty(strFileType) || !".part".equals("."+strFileType) || file.isDirectory() )
				return false;
			return true;
		}};
	/**
	 * Shorthand for the full query using this controller's context and no limit.
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return query(mContext, uri, projection, selection, selectionArgs,
				sortOrder, 0);
	}
	
	/**
	 * Runs a provider query, appending a limit query parameter only when limit > 0. Returns null
	 * when there is no resolver or the provider throws UnsupportedOperationException; other
	 * exceptions propagate.
	 */
	public Cursor query(Context context, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder, int limit) {
		try {
			ContentResolver resolver = context.getContentResolver();
			if (resolver == null) {
				return null;
			}
			// Example: limit 20 adds ?limit=20 to the URI; 0 or a negative value adds nothing.
			if (limit > 0) {
				uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
			}
			return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (UnsupportedOperationException ex) {
			return null;
		}
	}
	/**
	 * Sets the shared loading flag, then inserts into the merge URI with no values. The flag is
	 * cleared here only on failure; otherwise it stays set until setLoadingData(false).
	 * synchronized locks this instance only, while the flag is static.
	 */
	public synchronized void loadingLocalData() {
		mIsLoading = true;
		try {
			mContext.getContentResolver().insert(TingMp3DB.getMusicMergeUri(), null);
		} catch (Exception e) {
			mIsLoading = false;
			e.printStackTrace();
		}
	}

	/**
	 * Reads the static flag, so any instance reports loading started by another.
	 */
	public boolean isLoadingData() {
		return mIsLoading;
	}
 
	public static void setLoadingData(boolean isLoading) {
		mIsLoading = isLoading;
	}
	/**
	 * Queries the source URI with the default full projection and merges its first row; the cursor
	 * is closed here after the merge. Returns the inserted row URI, or null when the source is
	 * null or the merge fails.
	 */
	public Uri mergetMediaToLocalDb(Uri srcFileUri, String strTitle, String strArtist,String strAlbum)
	{
		Uri uriRet = null;
		if( srcFileUri != null)
		{
			mLogger.d("+++mergetMediaToLocalDb,uri:" + srcFileUri);
            String srcWhere = ""; 
            
            // An empty selection string selects every row of the source URI.
            Cursor exStcursor = getStorageAudioCursor(srcWhere, srcFileUri,null);
			uriRet = mergetMediaToLocalDb( exStcursor,strTitle, strArtist,strAlbum);
			if( exStcursor != null)
				exStcursor.close(); 
		}
		return uriRet;
	}
	/**
	 *
	 * @param exStcursor :external cursor
	 * @param strTitle
	 * @param strArtist
	 * @param strAlbum
	 */
	public Uri mergetMediaToLocalDb( Cursor exStcursor,String strTitle, String strArtist,String strAlbum)
	{
		// Copies the first row of a MediaStore-style cursor into a new local row. Non-empty title,
		// artist and album arguments replace the cursor's values and their keys. Preconditions:
		// the cursor must contain every column looked up below (missing ones throw
		// IllegalArgumentException), have at least one row, and its _data must contain '/'.
		// Returns the new row URI, or null if the insert fails.
		if( exStcursor == null)
			return null;
		mLogger.d("+++begin mergetMediaToLocalDb,cursor count:" + exStcursor.getCount());
		// Only the first row is merged; any further rows are ignored.
		exStcursor.moveToFirst();
		Uri uriRet = null;
		int mIdx =
		exStcursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
		int mPathx =
				exStcursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		int mSizex =
				exStcursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
		int mFileNamex =				
				 exStcursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
		int mSongNamex= 
		 exStcursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
		int mSongNameKeyx= 
				 exStcursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE_KEY);
		int mDateAddedx= 
			exStcursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED);
		int mDateModified= 
			exStcursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED);
		int mMimeTypex= 
				exStcursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
		int mDurationIdx= 
				exStcursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
		int mArtistx= 
				exStcursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
		int mArtistKeyx= 
				exStcursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_KEY);
		int mComposerx= 
				exStcursor.getColumnIndexOrThrow(MediaStore.Audio.Media.COMPOSER);
		int mAlbumx= 
				exStcursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
		int mAlbumKeyx= 
				exStcursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_KEY);
		// This only requires the TRACK column to exist; its value is not copied.
		exStcursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK);
		int mYearx= 
				exStcursor.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR);
		ContentValues values = new ContentValues();
		
		String strTemp = exStcursor.getString(mPathx);
		values.put("_data", strTemp);
		values.put("_size", exStcursor.getLong(mSizex));
		values.put("_display_name", exStcursor.getString(mFileNamex));
		// Holds the first character of the title key, built only when a title override is given.
		StringBuilder ss = new StringBuilder();
		if( !StringUtils.isEmpty(strTitle))
		{
			values.put("title", strTitle);
			values.put("title_key", TingMp3DB.keyFor(strTitle));
			// title_letter is written only for an overridden title; otherwise the column is left
			// unset.
			values.put("title_letter", ss.append(TingMp3DB.keyFor(strTitle).charAt(0)).toString());  
		}
		else
		{
			values.put("title", exStcursor.getString(mSongNamex));
			values.put("title_key", exStcursor.getString(mSongNameKeyx));
		}	
		values.put("date_added", exStcursor.getLong(mDateAddedx));
		values.put("date_modified", exStcursor.getLong(mDateModified));
		values.put("mime_type", exStcursor.getString(mMimeTypex));
		
		values.put("duration", exStcursor.getLong(mDurationIdx));
		if( !StringUtils.isEmpty(strArtist)){
			values.put("artist", strArtist);
			values.put("artist_key", TingMp3DB.keyFor(strArtist));
		}else{
			values.put("artist", exStcursor.getString(mArtistx));
			values.put("artist_key", exStcursor.getString(mArtistKeyx));
		}
		
		if( !StringUtils.isEmpty(strAlbum))
		{
			// The parent folder's hash is appended to album_key, so the same album name in two
			// folders gets two keys. Example: "/sdcard/music/a.mp3" hashes "/sdcard/music".
			int hshCode = ((strTemp.substring(0,strTemp.lastIndexOf('/')).hashCode()));
			values.put("album", strAlbum);
			values.put("album_key", TingMp3DB.keyFor(strAlbum)+ hshCode);
		}
		else
		{
			values.put("album", exStcursor.getString(mAlbumx));
			values.put("album_key", exStcursor.getString(mAlbumKeyx));	
		}
		values.put("composer", exStcursor.getString(mComposerx));
		values.put("year", exStcursor.getLong(mYearx));
		
		
		// Links the row to its MediaStore entry; delete() uses this id to remove that entry as
		// well.
		values.put("mediastore_id", exStcursor.getLong(mIdx));
		values.put("is_lossless", 0);
		values.put("is_played", 0);
		// data_from 1 puts the song in the downloads list and count, which select data_from != 0,
		// and isDownloaded matches data_from = 1.
		values.put("data_from", 1);
		// save_path is the folder part of _data, the value the folder queries and counts group on.
		int lastIndexF = strTemp.lastIndexOf('/');
		String savePath = strTemp.substring(0,lastIndexF);
		values.put("save_path",savePath );
		try{
			uriRet = mContext.getContentResolver().insert(TingMp3DB.MusicInfoColumns.getContentUri(), values);
			if( uriRet == null)
				uriRet = null;
		} catch(Exception ex)
		{
			ex.printStackTrace();
			uriRet = null;
		}
		return uriRet;
	}
    /**
     * Queries a MediaStore-style URI ordered by _id. A null or empty cursorCols uses a default
     * projection that has every column mergetMediaToLocalDb reads. Selection arguments are always
     * null, so filterstring must not contain placeholders. Returns null when there is no resolver
     * or the query is unsupported.
     */
    public Cursor getStorageAudioCursor(String filterstring, Uri uri, String[] cursorCols) {
        Cursor c = null;
        String[] mCursorCols; 
        String keywords[] = null;
		if( cursorCols == null || cursorCols.length == 0)
		{
	        mCursorCols = new String[] {
	                "_id", MediaStore.Audio.Media.DATA,
	                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE,
	                MediaStore.Audio.Media.TITLE_KEY, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DATE_MODIFIED,
	                MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST,
	                MediaStore.Audio.Media.ARTIST_KEY, MediaStore.Audio.Media.COMPOSER, MediaStore.Audio.Media.ALBUM,
	                MediaStore.Audio.Media.ALBUM_KEY, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.YEAR
	        };
		}
		else mCursorCols = cursorCols;

        // Ascending _id order makes the first row the oldest entry for a multi-row URI.
        String mSortOrder = "_id";
        try {
            ContentResolver resolver = mContext.getContentResolver();
            if (resolver == null) {
                return c;
            } 
            c = resolver.query(uri, mCursorCols, filterstring, keywords, mSortOrder);
        } catch (UnsupportedOperationException ex) {
            mLogger.d("+++getStorageAudioCursor,ex:" + ex.toString());
        }
        return c;
    }
    /**
     * 设置本地铃声.
     * @param id
     */
    public void setRingtoneFromLocal(long id){
    	// Reads title, artist and mediastore_id from the local row, refuses songs with a negative
    	// mediastore_id with a format toast, and otherwise marks the MediaStore entry and sets it
    	// as the ringtone, showing a toast with "artist-title" on success.
    	mLogger.d("+++setRingtoneFromLocal,id:" + id);
    	ContentResolver resolver = mContext.getContentResolver();
		Uri localUri = ContentUris.withAppendedId(TingMp3DB.MusicInfoColumns.getContentUri(), id);
		String[] cols = new String[] {
				"_id", "title" ,"artist","mediastore_id"
		};
		Cursor cursor = null;
		try {
			cursor = resolver.query(localUri, cols , null, null , null);
		} catch (UnsupportedOperationException ex) {
			mLogger.d("+++couldn't get mediaStoreId for id " + id);
			if (cursor != null) {
				cursor.close();
			}
			return ;
		}
		cursor.moveToFirst();
		String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		String artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
		long medisaStoreId = cursor.getLong(cursor.getColumnIndexOrThrow("mediastore_id"));
		cursor.close();
		
		// A negative id means there is no MediaStore entry to point the ringtone at.
		if(medisaStoreId < 0){
			MusicUtils.showToast(mContext, "音频格式不支持,不能用作手机铃声.");
			return ;
		}
		
		if(setRingtoneFromMediaStore(mContext, medisaStoreId)){
			String message = mContext.getString(R.string.ringtone_set,  artist + "-" + title);
			MusicUtils.showToast(mContext, message);
		}
    }
    
	/**
	 * Flags the MediaStore row as ringtone and alarm, then writes its content URI to
	 * Settings.System.RINGTONE if exactly one row with that id exists. Returns false if the flag
	 * update is unsupported or the settings write throws; otherwise true, even when the settings
	 * value was not written.
	 */
	private boolean setRingtoneFromMediaStore(Context context, long audioId) {
		ContentResolver resolver = context.getContentResolver();
		Uri ringUri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
		try {
			// Both flags are set in one update on the row's own URI.
			ContentValues values = new ContentValues(2);
			values.put(android.provider.MediaStore.Audio.AudioColumns.IS_RINGTONE, "1");
			values.put(android.provider.MediaStore.Audio.AudioColumns.IS_ALARM, "1");
			resolver.update(ringUri, values, null, null);
		} catch (UnsupportedOperationException ex) {
			mLogger.d("++++couldn't set ringtone flag for id " + audioId);
			return false;
		}
		String[] cols = new String[]{
				"_id",
				MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.TITLE
		};
		// The id is a long, so building the clause by concatenation adds no foreign SQL text.
		String where = MediaStore.MediaColumns._ID + "=" + audioId;
		Cursor cursor = resolver.query(
				android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
				cols, 
				where, 
				null, 
				null);
		try
		{
			if((cursor != null) && (cursor.getCount() == 1))
			{
				cursor.moveToFirst();
				// Writing system settings needs the WRITE_SETTINGS permission; a refusal throws
				// and is caught below.
				Settings.System.putString(resolver, Settings.System.RINGTONE, ringUri.toString());
			}
		}
		catch(Exception e)
		{
			if(cursor != null)
				cursor.close();
			cursor = null;
			return false;
		}
		finally
		{
			if(cursor != null)
				cursor.close();
		}
		return true;
	}

	/**
	 * 获取歌词文件路径,本地没有时可从网络下载.
	 * @param idInMusicInfo
	 * @param downloadOnline
	 * @param isNetworkAvail
	 * @return
	 */
	public String getLyricFilePathById(long idInMusicInfo, boolean downloadOnline, boolean isNetworkAvail)
	{
		// Returns the stored lyric path if it names an existing file. Otherwise it searches for
		// "title-artist.lrc" in the lyric folder, then in the song's folder, and, if allowed and
		// online, downloads the lyric and saves its path in the row. Returns null for negative ids
		// and "" for missing rows or no result.
		mLogger.i("+++getLyricFilePathById >> downloadOnline = " + downloadOnline + "  idInMusicInfo = " + idInMusicInfo);
		if( idInMusicInfo < 0)
			return null;
		BaiduMp3MusicFile bm = getBaiduMp3FileByMusicInfoId(idInMusicInfo);
		mLogger.i("+++in getLyricFilePathById musicInfo is null = " + (bm == null));
		if( bm == null)
			return "";
		String lyricPath = bm.mLyricPath;
		// getLyricPath(Cursor) already checked existence; isFile also rejects a directory with
		// that name.
		if( !StringUtils.isEmpty(lyricPath))
		{
			File file = new File(lyricPath);
			if( file.exists() && file.isFile())
				return lyricPath;
		}
		String filePath = bm.mPath;
		String trackTitle = bm.mTrackName;
		String albumName = bm.mAlbumName;
		String artist = bm.mArtistName;
		// Example: title "Song" and artist "Band" give "Song-Band"; an empty or "<unknown>" artist
		// gives just "Song".
		StringBuilder lyricName = new StringBuilder();
		lyricName.append(trackTitle);
		if( !StringUtils.isEmpty(artist) && !artist.equals("<unknown>"))
		{
			lyricName.append(IMAGE_SEP);
			lyricName.append(artist);
		}
		String findLyric = lyricName.toString();
		lyricPath = getLyricPath(filePath, findLyric);
		// Both flags must be true to download; otherwise the local search result, possibly "", is
		// returned.
		if( StringUtils.isEmpty(lyricPath) && downloadOnline && isNetworkAvail)
		{
			OnlineDataController onlineDataController = new OnlineDataController(mContext);
			String lyricUrl = onlineDataController.getLyricLink(trackTitle, artist);
			lyricPath = onlineDataController.downloadLyricile(bm, EnvironmentUtilities.getTingLyricPath(), findLyric, lyricUrl);
			if( StringUtils.isEmpty(lyricPath))
			{
				lyricPath = "";
			}
			else
			{
				//保存下载的歌词路径
				Uri uri = ContentUris.withAppendedId(TingMp3DB.MusicInfoColumns.getContentUri(), idInMusicInfo);
				// Saving the downloaded path lets the next call return it early without searching
				// again.
				ContentValues cv = new ContentValues();
				cv.put("lyric_path", lyricPath);
				mContext.getContentResolver().update(uri, cv, null, null);
			}
		}
		return lyricPath;
	}

	/**
	 * Returns the stored album or artist image if it exists. Otherwise it looks for an image named
	 * "title-album", then one named after the artist, each as .jpg then .png in the image folder
	 * and then in the song's folder. Returns null for negative ids and "" for missing rows or no
	 * match.
	 */
	public String getImageFilePathById(long idInMusicInfo, boolean downloadFromOnline)
	{
		mLogger.d("+++getImageFilePathById,idInMusicInfo:" + idInMusicInfo + ",downloadFromOnline:" + downloadFromOnline);
		if( idInMusicInfo < 0)
			return null;
		BaiduMp3MusicFile bm = getBaiduMp3FileByMusicInfoId(idInMusicInfo);
		if( bm == null)
			return "";
		// mImagePath is already "" unless one of the stored files exists.
		if( !StringUtils.isEmpty(bm.mImagePath))
			return bm.mImagePath;
		String filePath = bm.mPath;
		String trackTitle = bm.mTrackName;
		String album = bm.mAlbumName;
		String artist = bm.mArtistName;
		// Example: title "Song" and album "Hits" look for "Song-Hits.jpg" first.
		String findAlbum = trackTitle + IMAGE_SEP + album;
		String imagePath = getAlbumImagePath(filePath, findAlbum);
		if( StringUtils.isEmpty(imagePath))
		{
			imagePath = getSingerImagePath(filePath, artist);
		}
		return imagePath;
	}

	/**
	 * Tries lyricName + ".lrc" in the app lyric folder, then in the folder of filePath. Example:
	 * "/sdcard/music/a.mp3" with "A-B" falls back to "/sdcard/music/A-B.lrc". Returns "" when
	 * nothing is found or filePath has no '/'.
	 */
	public static String getLyricPath(String filePath, String lyricName) {
		String realFile = "";
		if( StringUtils.isEmpty(lyricName))
		{
			realFile = "";
		}
		else 
		{
			String dir = EnvironmentUtilities.getTingLyricPath();
			realFile = dir+File.separator + lyricName+LRC_POSTFIX;
			File file = new File(realFile);
			if( file.exists() && file.isFile())
			{
			}
			else //在歌曲所在目录下查找
			{
				if( StringUtils.isEmpty(filePath))
				{
					return "";
				}
				
				// Without a '/' there is no folder to search, so the result is "".
				int findDirInfo =  filePath.lastIndexOf('/');
				if( findDirInfo < 0)
				{
					return "";
				}
				dir = filePath.substring(0, findDirInfo);
				realFile = dir+File.separator + lyricName+LRC_POSTFIX;
				file = new File(realFile);
				if( file.exists() && file.isFile())
				{
				}
				else
				{
					realFile = "";
				} 
			} 
		}  
		return realFile;
	}

	/**
	 * Tries four candidates in order: image folder .jpg, image folder .png, song folder .jpg, song
	 * folder .png; returns the first existing file or "".
	 */
	public static String getAlbumImagePath(String filePath, String albumName) {
		String realFile;
		if( StringUtils.isEmpty(albumName))
		{
			realFile = "";
		}
		else
		{
			String dir = EnvironmentUtilities.getImageMusicPath();
			realFile = dir+File.separator + albumName+JPG_POSTFIX;
			File file = new File(realFile);
			if( file.exists() && file.isFile())
			{
			}
			else //find png
			{
				realFile = dir+File.separator + albumName+PNG_POSTFIX;
				file = new File(realFile);
				if( file.exists() && file.isFile())
				{
				}
				else //在歌曲所在目录下查找
				{
					if( StringUtils.isEmpty(filePath))
					{
						return "";
					}
					
					int findDirInfo =  filePath.lastIndexOf('/');
					if( findDirInfo < 0)
					{
						return "";
					}
					dir = filePath.substring(0, findDirInfo);
					realFile = dir+File.separator + albumName+JPG_POSTFIX;
					file = new File(realFile);
					if( file.exists() && file.isFile())
					{
					}
					else
					{
						realFile = dir+File.separator + albumName+PNG_POSTFIX;
						file = new File(realFile);
						if( file.exists() && file.isFile())
						{
						}
						else
						{
							realFile = "";
						} 
					} 
				} //png
			}  //jpg
		}
		return realFile;
	}

	/**
	 * Same four-candidate search as getAlbumImagePath, keyed by the singer name.
	 */
	public static String getSingerImagePath(String filePath, String singerName) {
		String realFile;
		if( StringUtils.isEmpty(singerName))
		{
			realFile = "";
		}
		else
		{
			String dir = EnvironmentUtilities.getImageMusicPath();
			realFile = dir+File.separator + singerName+JPG_POSTFIX;
			File file = new File(realFile);
			if( file.exists() && file.isFile())
			{
			}
			else //find png
			{
				realFile = dir+File.separator + singerName+PNG_POSTFIX;
				file = new File(realFile);
				if( file.exists() && file.isFile())
				{
				}
				else //在歌曲所在目录下查找
				{
					if( StringUtils.isEmpty(filePath))
					{
						return "";
					}
					
					int findDirInfo =  filePath.lastIndexOf('/');
					if( findDirInfo < 0)
					{
						return "";
					}
					dir = filePath.substring(0, findDirInfo);
					realFile = dir+File.separator + singerName+JPG_POSTFIX;
					file = new File(realFile);
					if( file.exists() && file.isFile())
					{
					}
					else
					{
						realFile = dir+File.separator + singerName+PNG_POSTFIX;
						file = new File(realFile);
						if( file.exists() && file.isFile())
						{
						}
						else
						{
							realFile = "";
						} 
					} 
				} //png
			}  //jpg
		}
		return realFile;
	}
	
	/**
	 * 建立下载的文件名(歌手名-专辑名-歌曲名.后缀名)
	 * @param artist
	 * @param album
	 * @param title
	 * @param ext
	 * @return BuildString
	 */
	public static String buildFindPath(String artist, String album, String title, String ext) {
		// Joins the non-empty parts with "-" and adds the extension, defaulting to ".mp3".
		// Example: ("Art", "Alb", "T", null) gives "Art-Alb-T.mp3"; ("", "", "T", "flac") gives
		// "T.flac".
		StringBuilder findSong = new StringBuilder();
		if( !StringUtils.isEmpty(artist))
		{
			findSong.append(artist);
			findSong.append(IMAGE_SEP);
		}
		if( !StringUtils.isEmpty(album))
		{
			findSong.append(album);
			findSong.append(IMAGE_SEP);
		}
		
		findSong.append(title);
		if( StringUtils.isEmpty(ext))
		{
			findSong.append(MP3_POSTFIX);
		}
		else
		{
			findSong.append(".").append(ext);
		}
		return findSong.toString();
	}
	/**
	 * Looks in the download folder first, then the music folder; "" when neither holds the file.
	 */
	public static String getLocalSongPath(String buildFindPath) {
		String findSong = "";
		if( StringUtils.isEmpty(buildFindPath))
		{
			findSong = "";
		}
		else 
		{
			findSong = getDownloadSongPath(buildFindPath);
			if( StringUtils.isEmpty(findSong))
				findSong = getMusicSongPath(buildFindPath);
		}
		return findSong;
	}
	/**
	 * Returns the full path only if the file exists in the download folder, otherwise "".
	 */
	public static String getDownloadSongPath(String buildFileName) {
		String realFile = "";
		if( StringUtils.isEmpty(buildFileName))
		{
			realFile = "";
		}
		else
		{
			String dir = EnvironmentUtilities.getTingDownloadPath();
			realFile = dir+File.separator + buildFileName;
			File file = new File(realFile);
			if( file.exists() && file.isFile())
			{
			}
			else //在下载路径下是否存在对应的音乐文件
			{
				realFile = "";
			}
		}
		return realFile;
	}
	/**
	 * Same check as getDownloadSongPath but against the music folder.
	 */
	public static String getMusicSongPath(String buildFileName) {
		String realFile = "";
		if( StringUtils.isEmpty(buildFileName))
		{
			realFile = "";
		}
		else
		{
			String dir = EnvironmentUtilities.getTingMusicPath();
			realFile = dir+File.separator + buildFileName;
			File file = new File(realFile);
			if( file.exists() && file.isFile())
			{
			}
			else //在音乐路径下是否存在对应的音乐文件
			{
				realFile = "";
			}
		}
		return realFile;
	}
	
	/**
	 * Example: ("A", "B") gives "A-B"; "" only when both parts are empty.
	 */
	public static String buildAlbumImageName( String artist_name,String album_name)
	{
		return (StringUtils.isEmpty(artist_name) && StringUtils.isEmpty(album_name)) ? "" :
			artist_name+IMAGE_SEP+ album_name;
	}
	/**
	 * 建立歌词文件名(歌曲名-歌手名)
	 * @param song_name
	 * @param artist_name
	 * @return BuildString
	 */
	public static String buildLyricName( String song_name,String artist_name)
	{
		// Builds "song-artist", leaving out the artist when it is empty or
		// MediaStore.UNKNOWN_STRING; the same rule as the inline name in getLyricFilePathById.
		// Both parts empty gives "".
		if( StringUtils.isEmpty(song_name) && StringUtils.isEmpty(artist_name))
			return "";
		StringBuilder lyricName = new StringBuilder();
		lyricName.append(song_name);
		if( !StringUtils.isEmpty(artist_name) && !artist_name.equals(MediaStore.UNKNOWN_STRING))
		{
			lyricName.append(IMAGE_SEP);
			lyricName.append(artist_name);
		}
		return lyricName.toString();
	}

	/**
	 * Like the two-argument form, but the fallback folder is the parent of the app music path
	 * rather than a song's folder. Example: if the music path is "/sdcard/ting/music", the
	 * fallback looks in "/sdcard/ting".
	 */
	public static String getAlbumImagePath(String albumName) {
		String realFile;
		if( StringUtils.isEmpty(albumName))
		{
			realFile = "";
		}
		else
		{
			String dir = EnvironmentUtilities.getImageMusicPath();
			realFile = dir+File.separator + albumName+JPG_POSTFIX;
			File file = new File(realFile);
			if( file.exists() && file.isFile())
			{
			}
			else //find png
			{
				realFile = dir+File.separator + albumName+PNG_POSTFIX;
				file = new File(realFile);
				if( file.exists() && file.isFile())
				{
				}
				else
				{
					//find prefix path
					String filePath = EnvironmentUtilities.getTingMusicPath();
					if( StringUtils.isEmpty(filePath))
					{
						return "";
					}
					
					int findDirInfo =  filePath.lastIndexOf('/');
					if( findDirInfo < 0)
					{
						return "";
					}
					dir = filePath.substring(0, findDirInfo);
					realFile = dir+File.separator + albumName+JPG_POSTFIX;
					file = new File(realFile);
					if( file.exists() && file.isFile())
					{
					}
					else
					{
						realFile = dir+File.separator + albumName+PNG_POSTFIX;
						file = new File(realFile);
						if( file.exists() && file.isFile())
						{
						}
						else
						{
							realFile = "";
						} 
					} 
				} //png
			}  //jpg
		}
		return realFile;
	}
	/**
	 * Singer-keyed version of the one-argument album search, with the same fallback to the parent
	 * of the music path.
	 */
	public static String getSingerImagePath(String singerName) {
		String realFile;
		if( StringUtils.isEmpty(singerName))
		{
			realFile = "";
		}
		else
		{
			String dir = EnvironmentUtilities.getImageMusicPath();
			realFile = dir+File.separator + singerName+JPG_POSTFIX;
			File file = new File(realFile);
			if( file.exists() && file.isFile())
			{
			}
			else //find png
			{
				realFile = dir+File.separator + singerName+PNG_POSTFIX;
				file = new File(realFile);
				if( file.exists() && file.isFile())
				{
				}
				else
				{
					//find prefix path
					String filePath = EnvironmentUtilities.getTingMusicPath();
					if( StringUtils.isEmpty(filePath))
					{
						return "";
					}
					
					int findDirInfo =  filePath.lastIndexOf('/');
					if( findDirInfo < 0)
					{
						return "";
					}
					dir = filePath.substring(0, findDirInfo);
					realFile = dir+File.separator + singerName+JPG_POSTFIX;
					file = new File(realFile);
					if( file.exists() && file.isFile())
					{
					}
					else
					{
						realFile = dir+File.separator + singerName+PNG_POSTFIX;
						file = new File(realFile);
						if( file.exists() && file.isFile())
						{
						}
						else
						{
							realFile = "";
						} 
					} 
				} //png
			}  //jpg
		}
		return realFile;
	}
	/**
	 * Tries the lyric folder, then the parent of the app music path; "" if neither has the .lrc
	 * file.
	 */
	public static String getLyricPath(String lyricName) {
		String realFile = "";
		if( StringUtils.isEmpty(lyricName))
		{
			realFile = "";
		}
		else 
		{
			String findSong = lyricName;
			String dir = EnvironmentUtilities.getTingLyricPath();
			realFile = dir+File.separator + findSong+LRC_POSTFIX;
			File file = new File(realFile);
			if( file.exists() && file.isFile())
			{
			}
			else
			{
				//find prefix path
				String filePath = EnvironmentUtilities.getTingMusicPath();
				if( StringUtils.isEmpty(filePath))
				{
					return "";
				}
				
				int findDirInfo =  filePath.lastIndexOf('/');
				if( findDirInfo < 0)
				{
					return "";
				}
				dir = filePath.substring(0, findDirInfo);
				realFile = dir+File.separator + findSong+LRC_POSTFIX;
				file = new File(realFile);
				if( file.exists() && file.isFile())
				{
				}
				else
				{
					realFile = "";
				} 
			} 
		}  
		return realFile;
	}


	/**
	 * Rebuilds the last-played song from preferences, using the Chinese unknown labels as
	 * defaults. Its image is looked up as "artist-album", then as "artist-title" when the first
	 * gives nothing.
	 */
	public static BaiduMp3MusicFile getLastPlaySongInfo() {
		BaiduMp3MusicFile nInfo = new BaiduMp3MusicFile();
			nInfo.mArtistName = MusicUtils.getStringPref(TingApplication.getAppContext(), "init_music_artist","未知歌手");
			nInfo.mTrackName = MusicUtils.getStringPref(TingApplication.getAppContext(), "init_music_title", "未知歌曲");
			nInfo.mAlbumName = MusicUtils.getStringPref(TingApplication.getAppContext(), "init_music_album", "未知专辑");
			String findAlbum = buildAlbumImageName(nInfo.mArtistName,nInfo.mAlbumName);
			String imagePath = getAlbumImagePath(findAlbum);
			if( imagePath != null && imagePath.length()==0 )
			{
				findAlbum = LocalController.buildAlbumImageName(nInfo.mArtistName,nInfo.mTrackName);
				imagePath =  getAlbumImagePath( findAlbum);
			}
			nInfo.mImagePath = imagePath; 
		return nInfo;
	}
	
	/**
	 * Reports whether a local row from data_from = 1 has a display name starting with the name
	 * MusicUtils.buildSongName produces. An empty built name returns false without a query.
	 */
	public static boolean isDownloaded(Context context, String artist, String album, String title)
	{
		String fileName = MusicUtils.buildSongName(artist, album, title);
		if( TextUtils.isEmpty(fileName))
			return false;
		boolean bRet = true;
		Cursor cursor = null;
		try
		{
			// The name is escaped and then matched as a prefix with LIKE, so "A-B-C" also matches
			// "A-B-C.mp3".
			cursor = context.getContentResolver().query(
					TingMp3DB.MusicInfoColumns.getContentUri(), new String[]{"_id"},
					"_display_name like '" + StringUtils.escapeSql(fileName) + "%'" + " AND "+
					"data_from = 1",
					null, null);
			if(cursor.getCount() > 0)
			{
				bRet = true;
			}
			else 
				bRet = false;
		}
		finally
		{
			if( cursor != null)
				cursor.close();
		}
		return bRet;
	}
}

/*
 * Reads and writes two content-provider tables through the ContentResolver: saved radio singers
 * and recently listened items, each row mapped to and from a BaiduMp3MusicFile. Singer rows store
 * mId_1, mTrackName and mSingerImage as singerid, singername and imageurl. The capped
 * addRecentListenItem overloads keep the recent list near nMaxCache before they insert: they drop
 * an entry with the same track name and ask the provider to remove old rows. Both read methods
 * return null, not an empty list, when there are no rows or a column is missing.
 */
package com.ixderex.mp3.qianqian.android.service;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.util.ArrayList;

public class RadioManager {
	private static final MyLogger mLogger = MyLogger.getLogger("RadioManager");
	Context mContext;

	public RadioManager(Context context) {
		mContext = context;
	}

	
	/**
	 * Returns the new row id parsed from the inserted URI, or -1 if the provider returned null.
	 */
	public long addItem(BaiduMp3MusicFile content) {
		
		long singerid = content.mId_1;
		String singername = content.mTrackName;
		String imageurl = content.mSingerImage;
		mLogger.v("+++addItem() ---> RadioSongerItem");
		long id = -1;
		ContentValues cv = new ContentValues();
		cv.put("singername", singername);
		cv.put("singerid", singerid);
		cv.put("imageurl", imageurl);
		Uri rowUri = mContext.getContentResolver().insert(
				TingMp3DB.RadioSingerItemColumns.getRadioSingerItemsUri(), cv);
		if (null == rowUri) {
			mLogger.v("++++Add item ,error");
		} else {
			id = ContentUris.parseId(rowUri);
			mLogger.d("++++Add item id: " + String.valueOf(id));
			mLogger.v("++++addItem() ---> Exit");
		}
		return id;
	}
	
	public ArrayList<BaiduMp3MusicFile> getRadioSingers() {
		// The empty builder becomes an empty selection, so every row is requested.
		StringBuilder where = new StringBuilder();
		String[] col = new String[] { "_id", "singerid",
								      "singername", "imageurl" };

		Cursor cursor = mContext.getContentResolver().query(
								TingMp3DB.RadioSingerItemColumns.getRadioSingerItemsUri(), col,
								where.toString(), null, null);

		if ((cursor == null) || (cursor.getCount() == 0)) {
			mLogger.v("++++no item");
			if (cursor != null)
				cursor.close();
			return null;
		}

		ArrayList<BaiduMp3MusicFile> list = new ArrayList<BaiduMp3MusicFile>();
		int idIndex, singerNameIndex, imageurlIndex;
		try {
			// The object's id comes from the singerid column, not from _id.
			idIndex = cursor.getColumnIndexOrThrow("singerid");
			singerNameIndex = cursor.getColumnIndexOrThrow("singername");
			imageurlIndex = cursor.getColumnIndexOrThrow("imageurl");
		} catch (Exception ex) {
			mLogger.v("++++get item ,error");
			cursor.close();
		    return null;
		}
		
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
			bmmf.mId_1 = cursor.getLong(idIndex);
			bmmf.mTrackName = cursor.getString(singerNameIndex);
			bmmf.mSingerImage = cursor.getString(imageurlIndex);
			
			// Each row read gets mDataType -1, mId_2 1 and the next value of the shared static
			// counter. Example: counter 10 and three rows give 11, 12 and 13, and a later call
			// keeps counting up.
			bmmf.mDataType = -1;
			bmmf.mId_2 = 1L;
			BaiduMp3MusicFile.mArtistChannelIdInMusicInfo++;
			bmmf.mIdInMusicInfo = BaiduMp3MusicFile.mArtistChannelIdInMusicInfo;
			
			list.add(bmmf);
			cursor.moveToNext();
		}
		cursor.close();

		return list;
	}
	
	/**
	 * Returns true only when the provider reports at least one deleted row; any exception is
	 * swallowed and gives false.
	 */
	public boolean deleteItem(long singer_id) {
		mLogger.d("++++deleteItem item " + singer_id);
		boolean deleted = false;
		StringBuilder where = new StringBuilder();
		where.append("singerid");
		where.append(" = ").append("\'").append(singer_id).append("\'");
		try {
			int count = mContext.getContentResolver().delete(
					TingMp3DB.RadioSingerItemColumns.getRadioSingerItemsUri(),
					Long.toString(singer_id), null);
			if (count > 0) {
				deleted = true;
			}
		} catch (Exception e) {
		}
		return deleted;
	}
	
	public long addRecentListenItem(BaiduMp3MusicFile content ,int nMaxCache) {
		ArrayList<BaiduMp3MusicFile> dblist = getCountRecentListenItems();
		int size = 0;

		boolean isExist = false;
		if(dblist != null){	
			for(BaiduMp3MusicFile bmmf : dblist) {
				// Duplicates are found by track name alone.
				if(content.mTrackName.equals(bmmf.mTrackName)) {
					isExist = true;
					break;
				}
			}
			if(isExist) {
				deleteRecentlyListenItem(content);
				size = dblist.size() - 1;
			}
			else {
				size = dblist.size();
			}
		}

		// Example: limit 20 with 20 stored and a new name gives size 20, so one row is removed
		// before the insert. With an existing name, size drops to 19 after its own delete and
		// nothing more is trimmed.
		if(size >= nMaxCache) {
			deleteRecentlyListenItem(1);
		}
		
		dblist = getCountRecentListenItems();
		if(dblist != null){
			size = dblist.size();
		}
		
		return addRecentListenItem(content);
	}
	
	public long addRecentListenItem(ArrayList<BaiduMp3MusicFile> contentlist ,int nMaxCache) {
		long rt = -1;
		int size = 0;
		ArrayList<BaiduMp3MusicFile> dblist = getCountRecentListenItems();
		if(dblist != null){
			size = dblist.size();
		}
		
		// Number of rows that would pass the limit. Example: 18 stored plus 5 new with limit 20
		// gives 3 to remove. Track names are not checked for duplicates here.
		int cc = size + contentlist.size() - nMaxCache;
		if(cc > 0) {
			deleteRecentlyListenItem(cc);
		}
		
		for(BaiduMp3MusicFile content : contentlist) {
			rt += addRecentListenItem(content);
		}
		
		return rt;
	}
	
	public long addRecentListenItem(BaiduMp3MusicFile content) {
		long mIdInMusicInfo = content.mIdInMusicInfo;
		long mid1 = content.mId_1;
		long mid2 = content.mId_2;
		String mTrackName = content.mTrackName;
		String imageurl = content.mSingerImage;
		String channelName = "";
		// A null or empty mPath is stored as an empty channel name, not null.
		if(!StringUtils.isEmpty(content.mPath)){
			channelName = content.mPath;
		}

		mLogger.v("+++addItem() ---> RadioSongerItem");
		long id = -1;
		ContentValues cv = new ContentValues();
		cv.put("musicinfoid", mIdInMusicInfo);
		cv.put("trackname", mTrackName);
		cv.put("mid1",mid1);
		cv.put("mid2",mid2);
		cv.put("imageurl",imageurl);
		cv.put("channelname",channelName);
		Uri rowUri = mContext.getContentResolver().insert(
				TingMp3DB.RadioRecentlyListenItemColumns.getRadioRecentlyItemsUri(), cv);
		if (null == rowUri) {
			mLogger.v("++++Add item ,error");
		} else {
			id = ContentUris.parseId(rowUri);
			mLogger.d("++++Add item id: " + String.valueOf(id));
			mLogger.v("++++addItem() ---> Exit");
		}
		return id;
	}

	public boolean deleteRecentlyListenItem(BaiduMp3MusicFile content) {
		boolean deleted = false;
		try {
			// The track name is passed as the selection argument on the item-id URI.
			int count = mContext.getContentResolver().delete(
					TingMp3DB.RadioRecentlyListenItemColumns.getRadioRecentlyItemsIdUri(),
					content.mTrackName, null);
			if (count > 0) {
				deleted = true;
			}
		} catch (Exception e) {
		}
		return deleted;
	}
	
	public boolean deleteRecentlyListenItem(int nCount) {
		boolean deleted = false;
		try {
			// The row count is passed to the provider as text in the selection argument.
			int count = mContext.getContentResolver().delete(
					TingMp3DB.RadioRecentlyListenItemColumns.getRadioRecentlyItemsUri(),
					Integer.toString(nCount), null);
			if (count > 0) {
				deleted = true;
			}
		} catch (Exception e) {
		}
		return deleted;
	}
	
	public ArrayList<BaiduMp3MusicFile> getCountRecentListenItems() {
	
		StringBuilder where = new StringBuilder();
		String[] col = new String[] { "_id", 
				"mid1",
				"mid2",
				"musicinfoid",
				"trackname", 
				"channelname",
				"imageurl" };

		
		Cursor cursor = mContext.getContentResolver().query(
								TingMp3DB.RadioRecentlyListenItemColumns.getRadioRecentlyItemsUri(), col,
								where.toString(), null, null);

		if ((cursor == null) || (cursor.getCount() == 0)) {
			mLogger.v("++++no item");
			if (cursor != null)
				cursor.close();
			return null;
		}

		ArrayList<BaiduMp3MusicFile> list = new ArrayList<BaiduMp3MusicFile>();
		int mid1Index, musicInfoIdIndex, trackNameIndex,channelNameIndex,imageUrlIndex;
		
		try {
			mid1Index = cursor.getColumnIndexOrThrow("mid1");
			// Only checks that the mid2 column exists. Every recent item is given mId_2 2, while
			// singer rows get 1.
			cursor.getColumnIndexOrThrow("mid2");
			musicInfoIdIndex = cursor.getColumnIndexOrThrow("musicinfoid");
			trackNameIndex = cursor.getColumnIndexOrThrow("trackname");
			channelNameIndex = cursor.getColumnIndexOrThrow("channelname");
			imageUrlIndex = cursor.getColumnIndexOrThrow("imageurl");
		} catch (Exception ex) {
			mLogger.v(ex.toString());
			mLogger.v("++++get item ,error");
			cursor.close();
		    return null;
		}
		
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			BaiduMp3MusicFile bmmf = new BaiduMp3MusicFile();
			bmmf.mId_1 = cursor.getLong(mid1Index);
			bmmf.mId_2 = 2L;
			bmmf.mIdInMusicInfo = cursor.getLong(musicInfoIdIndex);
			bmmf.mTrackName = cursor.getString(trackNameIndex);
			bmmf.mPath = cursor.getString(channelNameIndex);
			bmmf.mSingerImage = cursor.getString(imageUrlIndex);
			
			bmmf.mDataType = -1;
			
			list.add(bmmf);
			cursor.moveToNext();
		}
		cursor.close();

		return list;
	}
}

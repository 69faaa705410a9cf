/*
 * Reuses LocalArtistActivity for albums. It sets the protected query and label fields before
 * super.onCreate reads them, and puts the album's artist in front of each row's song count.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.database.Cursor;
import android.os.Bundle;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;

/**
 * @ClassName: LocalAlbumTextActivity
 * @Description:专辑列表. The artist list of LocalArtistActivity, grouped by album instead: a tap
 * opens the album's songs, a long press plays, adds or deletes the whole album.
 */
public class LocalAlbumTextActivity extends LocalArtistActivity {

	@Override
	public void onCreate(Bundle icicle) {
		// These must be set before super.onCreate, because that call sets the title and runs the
		// first query.
		mMode = LocalController.ADD_FROM_ALBUM;
		mUri = TingMp3DB.AlbumColumns.getContentUri();
		mNameColumn = "album";
		mUnknownName = "未知专辑";
		mTitleRes = R.string.local_album;
		super.onCreate(icicle);
	}

	/**
	 * The album's artist, then its song count.
	 */
	@Override
	String secondLine(Cursor cursor) {
		// Index 3 is "artist" in the projection that reloadData builds.
		String artist = cursor.getString(3);
		if (artist == null || artist.length() == 0 || artist.equals("<unknown>")) {
			artist = "未知歌手";
		}
		// For example, artist X with 12 songs gives X, two spaces, then the songs_count text for
		// 12.
		return artist + "  " + super.secondLine(cursor);
	}
}

/*
 * LocalEditActivity subclass that supplies its own layout, title and list ids through setupViews
 * and adds confirm and cancel buttons. Any other click goes to the base class's handler.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.view.View;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;

/**
 * @ClassName: LocalAddToPlaylistActivity
 * @Description:添加歌曲到播放列表. Opened with a playlist (PLAYLIST_NAME, PLAYLIST_ID), usually one just
 * created: all local songs with a check box each; confirm adds the checked ones to the playlist.
 */
public class LocalAddToPlaylistActivity extends LocalEditActivity {

	@Override
	void setupViews() {
		setContentView(R.layout.layout_add_to_playlist);
		((TextView) findViewById(R.id.title_bar_title)).setText(mPlaylistName);
		findViewById(R.id.add_to_playlist_confirm).setOnClickListener(this);
		findViewById(R.id.add_to_playlist_cancel).setOnClickListener(this);
		// The list and its empty view are wired by the base class's setupList.
		setupList(R.id.add_to_playlist_list, R.id.add_to_playlist_empty);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_to_playlist_cancel) {
			finish();
		} else if (v.getId() == R.id.add_to_playlist_confirm) {
			long[] ids = getSelectIds();
			// An empty selection only shows a toast and keeps the screen open.
			if (ids.length == 0) {
				ToastUtils.showShortToast(this, "请选择歌曲");
			} else if (mLocalController.addToPlaylist(this, ids, mPlaylistId)) {
				finish();
			}
		} else {
			super.onClick(v);
		}
	}
}

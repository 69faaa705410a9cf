/*
 * Adds checked local songs to a playlist by supplying the hooks EditlistBaseFragment calls: the
 * media-store projection, a LocalEditItemAdapter, title strings and the confirm action. onConfirm
 * follows the same path as the confirm branch of LocalListAddFragment, skipping ids already in
 * selectIds before calling addToPlaylist, but it always shows the success toast and never branches
 * on a select mode.
 */
package com.baidu.music.ui.local.list;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio;
import android.util.SparseBooleanArray;

import com.baidu.music.ui.local.adapter.BaseEditAdapter;
import com.baidu.music.ui.local.adapter.LocalEditItemAdapter;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.statistics.StatisticsManager;
import com.ixderex.mp3.qianqian.android.utils.AppUtils;

import java.util.ArrayList;

public class LocalListAddListFragment extends EditlistBaseFragment {

	@Override
	public final Cursor createCursor(AsyncQueryHandler queryHandler,
			String selection) {
		projection = new String[] { Audio.Media._ID, Audio.Media.TITLE,
				Audio.Media.TITLE_KEY, Audio.Media.DURATION,
				Audio.Media.ARTIST, Audio.Media.ALBUM, Audio.Media.SIZE,
				"data_from", "is_played" };

		return localHelper.querySongs(queryHandler, projection, selection);
	}

	@Override
	public final BaseEditAdapter createAdapter(Context context, EditlistBaseFragment fragment, int layout,
			Cursor c, String[] from, int[] to) {
		return new LocalEditItemAdapter(context, fragment, R.layout.layout_edit_item,
				c, from, to);
	}

	@Override
	public final CharSequence getTitle() {
		return resources.getString(R.string.title_add_to_playlist, playlistName);
	}

	@Override
	public final String getDefaultTitle() {
		return resources.getString(R.string.add_string);
	}

	/**
	 * Reads checked positions from checkedItems, maps each to an _ID through the cursor, and adds
	 * only ids absent from selectIds: checked ids 5 and 7 with selectIds {7} add just 5.
	 */
	@Override
	public final void onConfirm() {
		if (cursor == null || cursor.getCount() == 0) {
			AppUtils.showToast(context, resources
					.getString(R.string.create_playlist_success));
			getActivity().finish();
			return;
		}
		if (checkedItems == null) {
			AppUtils.showToast(context, resources
					.getString(R.string.create_playlist_success));
			getActivity().finish();
		} else {
			SparseBooleanArray checked = checkedItems;
			int checkeditemcount = checked.size();
			long[] items = new long[checkeditemcount];
			ArrayList<Long> duplicateIds = new ArrayList<Long>();
			int idIdx;
			try {
				// A cursor without an _ID column returns without finishing the activity.
				idIdx = cursor.getColumnIndexOrThrow(Audio.Media._ID);
			} catch (IllegalArgumentException ex) {
				return;
			}
			if (checkeditemcount != 0) {
				for (int i = 0; i < checkeditemcount; i++) {
					int position = checked.keyAt(i);
					boolean isDuplicateId = false;
					cursor.moveToPosition(position);
					items[i] = cursor.getLong(idIdx);

					// 检查新增歌曲是否在已有歌单列表中
					if (selectIds != null && selectIds.length != 0) {
						for (int j = 0; j < selectIds.length; j++) {
							if (items[i] == selectIds[j]) {
								isDuplicateId = true;
							}
						}
					}

					if (!isDuplicateId) {
						duplicateIds.add(items[i]);
					}
				}

				// 没有需要添加的歌曲
				if (duplicateIds.size() == 0) {
					AppUtils.showToast(context, resources
							.getString(R.string.create_playlist_success));
					getActivity().finish();
					return;
				}
				StatisticsManager.getInstance(context).recordEvent("pl2");
				long[] newItems = new long[duplicateIds.size()];
				for (int k = 0; k < newItems.length; k++) {
					newItems[k] = duplicateIds.get(k);
				}
				mediaScanner.addToPlaylist(context, newItems, playlistId);
				getActivity().finish();
			} else {
				AppUtils.showToast(context, resources
						.getString(R.string.create_playlist_success));
				getActivity().finish();
			}
		}
	}

	/**
	 * Always reports no items to the base class.
	 */
	@Override
	public final boolean hasItems() {
		return false;
	}
}

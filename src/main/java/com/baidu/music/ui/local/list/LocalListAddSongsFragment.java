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

/**
 * In this variant, closing without adding shows no success message. An empty selection keeps the
 * page open with a hint.
 */
public class LocalListAddSongsFragment extends EditlistBaseFragment {

	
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
	public final BaseEditAdapter createAdapter(Context context,
			EditlistBaseFragment fragment, int layout,
			Cursor c, String[] from, int[] to) {
		return new LocalEditItemAdapter(context, fragment,
				R.layout.layout_edit_item, c, from, to);
	}

	@Override
	public final CharSequence getTitle() {
		return resources.getString(
				R.string.title_add_to_playlist, playlistName);
	}

	@Override
	public final String getDefaultTitle() {
		return resources.getString(R.string.add_string);
	}

	/**
	 * An empty list closes silently. Zero ticks, or a null checkedItems, shows the choose-items
	 * hint and stays open.
	 */
	@Override
	public final void onConfirm() {
		if (cursor == null || cursor.getCount() == 0) {
			getActivity().finish();
			return;
		}
		if (checkedItems == null) {
			AppUtils.showToast(context,
					resources
							.getString(R.string.tips_choose_add_items));
		} else {
			SparseBooleanArray checked = checkedItems;
			int checkeditemcount = checked.size();
			long[] items = new long[checkeditemcount];
			ArrayList<Long> duplicateIds = new ArrayList<Long>();
			int duplicateCount = 0;
			int idIdx;
			try {
				idIdx = cursor
						.getColumnIndexOrThrow(Audio.Media._ID);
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
					if (selectIds != null
							&& selectIds.length != 0) {
						for (int j = 0; j < selectIds.length; j++) {
							if (items[i] == selectIds[j]) {
								isDuplicateId = true;
								// Counts matches against select_ids, so the warning below appears
								// only when a tick was already in the playlist.
								++duplicateCount;
							}
						}
					}

					if (!isDuplicateId) {
						duplicateIds.add(items[i]);
					}
				}

				// 没有需要添加的歌曲
				if (duplicateIds.size() == 0) {
					// Every tick was already in the playlist, so nothing is written, the warning
					// shows, and the page closes.
					if (duplicateCount > 0) {
						AppUtils.showToast(
								context,
								resources
										.getString(
												R.string.add_false_number));
					}
					getActivity().finish();
					return;
				}
				StatisticsManager.getInstance(context).recordEvent("pl2");
				long[] newItems = new long[duplicateIds.size()];
				for (int k = 0; k < newItems.length; k++) {
					newItems[k] = duplicateIds.get(k);
				}
				mediaScanner.addToPlaylist(context, newItems,
						playlistId);
				getActivity().finish();
			} else {
				// Nothing is ticked, so the page stays open for a choice.
				AppUtils.showToast(
						context,
						resources
								.getString(R.string.tips_choose_add_items));
			}
		}
	}

	@Override
	public final boolean hasItems() {
		return false;
	}
}

/*
 * Shows the user's local playlists from a database cursor in a list, plus a row that opens a
 * dialog for creating a new playlist. setupView inflates the layout and attaches a
 * LocalListAdapter that starts with no cursor. The owner later supplies rows through setCursor.
 * Tapping a row reads the playlist id and name from the cursor and asks the hosting
 * ContentSwitcher, which is the Context itself, to show a LocalListFragment. releaseView detaches
 * the cursor and drops the adapter and switcher, so setCursor and onItemClick only work between
 * setupView and releaseView.
 */
package com.baidu.music.ui.home;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.music.dialog.PlaylistDialog;
import com.baidu.music.log.LogUtil;
import com.baidu.music.ui.base.ContentSwitcher;
import com.baidu.music.ui.base.ItemActionListener;
import com.baidu.music.ui.home.adapter.LocalListAdapter;
import com.baidu.music.ui.local.list.LocalListFragment;
import com.baidu.music.ui.widget.ExpandableListView;
import com.baidu.utils.NetworkUtils;
import com.ixderex.mp3.qianqian.android.R;

public class MusicHomeLocalListView extends BaseHomeView implements
		AdapterView.OnItemClickListener, ItemActionListener {
	static final String TAG = MusicHomeLocalListView.class.getSimpleName();
	Context context;
	private ExpandableListView listView;
	private TextView addText;
	private ViewGroup addContainer;
	private CursorAdapter adapter;
	private ContentSwitcher contentSwitcher;

	public MusicHomeLocalListView(Context context) {
		super(context);
	}

	public MusicHomeLocalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MusicHomeLocalListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Called back by LocalListAdapter, which receives this view as its ItemActionListener; it only
	 * logs the list position, name and id read from the extras. With null extras nothing happens,
	 * and missing keys fall back to Bundle defaults (0 or null).
	 */
	@Override
	public final void onItemAction(int position, Object object, Bundle extra) {
		if (extra != null) {
			int menuId = extra.getInt("com.baidu.music.ui.home.EXTRA_LIST_POSITION");
			String playListName = extra
					.getString("com.baidu.music.ui.home.EXTRA_LIST_NAME");
			int playListId = extra
					.getInt("com.baidu.music.ui.home.EXTRA_LIST_ID");
			LogUtil.d(TAG, "onItemAction position=" + position
					+ " playListName=" + playListName + " playListId="
					+ playListId + " menuId=" + menuId);
		}
	}

	@Override
	protected final void setupView(Context context) {
		this.context = context;
		// The hosting Context must implement ContentSwitcher, or this cast throws
		// ClassCastException during setup.
		contentSwitcher = (ContentSwitcher) context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.ui_music_home_locallist_view, this);
		LogUtil.d(TAG, "onCreateView()");

		listView = (ExpandableListView) this
				.findViewById(R.id.music_home_locallist_listview);
		listView.setExpanded(true);
		listView.setOnItemClickListener(this);
		// The adapter starts with a null cursor, so the list stays empty until setCursor swaps one
		// in.
		adapter = new LocalListAdapter(context, null, this);
		listView.setAdapter(adapter);

		addText = (TextView) this.findViewById(R.id.locallist_add_text);
		addText.getPaint().setFakeBoldText(true);
		addContainer = (ViewGroup) this.findViewById(R.id.music_home_locallist_add);
		addContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onNewPlaylistClick();
			}
		});
	}

	private void onNewPlaylistClick() {
		LogUtil.d(TAG, "onNewPlaylistClick()");
		new PlaylistDialog(context).show(1);
	}
	
	/**
	 * swapCursor replaces the adapter's cursor without closing the old one, so closing a replaced
	 * cursor stays with the caller.
	 */
	public final void setCursor(Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	protected final void releaseView() {
		LogUtil.d(TAG, "onRelease()");
		if (adapter != null) {
			// Swapping in null detaches the cursor before the adapter reference is dropped, so the
			// adapter stops observing it.
			adapter.swapCursor(null);
			adapter = null;
		}
		if (contentSwitcher != null) {
			contentSwitcher = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For a CursorAdapter, getItem returns the cursor moved to that row, so the NetworkUtils
		// helpers read the id and name of the tapped playlist.
		Cursor cursor = (Cursor) adapter.getItem(position);
		if (cursor != null) {
			String playListName = NetworkUtils.getPlaylistName(cursor);
			int playListId = NetworkUtils.getPlaylistId(cursor);
			LogUtil.d(TAG, "onItemClick position=" + position + " id=" + id
					+ " playListName=" + playListName + " playListId="
					+ playListId);
			contentSwitcher.switchContent(LocalListFragment.newInstance(playListId, playListName), true, null);
		}
	}
	
	/**
	 * Both state hooks only delegate to the superclass and add no state of their own.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}
}

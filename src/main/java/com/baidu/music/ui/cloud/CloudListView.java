/*
 * Shows the playlist page of the cloud home pager. It lists cloud playlists with a footer giving
 * their count, or shows an empty-state panel. A progress view shows loading until the owner calls
 * showContent or showEmpty. Tapping a playlist opens a CloudMusicFragment for it through the main
 * activity.
 */
package com.baidu.music.ui.cloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.ui.UIMain;
import com.baidu.music.ui.cloud.adapter.CloudPlaylistAdapter;
import com.baidu.music.ui.cloud.model.CloudPlaylist;
import com.baidu.music.ui.widget.ProgressView;
import com.ixderex.mp3.qianqian.android.R;

import java.util.ArrayList;

/*
 * 云列表界面
 */
public class CloudListView extends BaseCloudView<CloudPlaylist> implements
		AdapterView.OnItemClickListener {
	private ProgressView progressView;// 缓冲布局
	private CloudPlaylistAdapter adapter;
	/**
	 * Starts as an empty list and is replaced only by a non-empty list, so the footer count in
	 * showContent reflects the last non-empty list that was set.
	 */
	private ArrayList<CloudPlaylist> playlists = new ArrayList<CloudPlaylist>();
	private ListView listView;
	private ViewGroup footerView;
	private TextView footerText;
	// 隶属于容器或Activity的主应用Activity
	private UIMain mainActivity;

	public CloudListView(Context context) {
		super(context);
	}

	public CloudListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CloudListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected final void setup(Context context, AttributeSet attrs) {
		super.setup(context, attrs);
		// The context is cast to UIMain, so this view must be created with that activity as its
		// context.
		mainActivity = (UIMain) context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.ui_cloud_home_playlist_view, this);
		listView = (ListView) findViewById(R.id.cloud_playlist_list);
		progressView = (ProgressView) findViewById(R.id.cloud_playlist_progress);
		footerView = (ViewGroup) inflater.inflate(
				R.layout.ui_cloud_home_list_footer, null);
		footerView.setEnabled(false);
		footerText = (TextView) footerView
				.findViewById(R.id.cloud_playlist_footer_text);
		listView.addFooterView(footerView);

		adapter = new CloudPlaylistAdapter(getContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The list starts hidden with the loading indicator shown, until showContent or showEmpty
		// is called.
		listView.setVisibility(View.GONE);
		progressView.showLoading();
	}

	public final void setPlaylists(ArrayList<CloudPlaylist> temp) {
		// Null or empty input is ignored and keeps the current items. Otherwise the adapter is
		// cleared before the new items are added, so entries do not pile up across calls.
		if (temp != null && temp.size() > 0) {
			playlists = temp;
			adapter.clear();
			adapter.addItems(playlists);
		}
	}

	@Override
	protected final void releaseResources() {
		super.releaseResources();
	}

	/**
	 * 隐藏缓冲布局，业务逻辑处理
	 */
	public final void showContent() {
		// Example: after setPlaylists with 3 entries, the footer reads 共3个列表.
		progressView.hide();
		listView.setVisibility(View.VISIBLE);
		if (footerText != null) {
			if (playlists != null) {
				int size = playlists.size();
				footerText.setText("共" + size + "个列表");
			}
		}
	}

	/**
	 * 没有列表，隐藏缓冲布局，业务逻辑处理
	 */
	public final void showEmpty() {
		// Hides the list and shows the empty icon and texts in the progress view instead.
		listView.setVisibility(View.GONE);
		progressView.showEmpty(R.drawable.mycloudcollection_songs_empty_icon,
				R.string.empty_text_cloud, R.string.cloud_list_empty_text);
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		// The footer row was added without data, so tapping it yields null, and the check below
		// skips it.
		CloudPlaylist playlist = (CloudPlaylist) av.getItemAtPosition(pos);
		if (playlist != null) {
			CloudMusicFragment fragment = CloudMusicFragment
					.newInstance(playlist.getListId(), playlist.getListName());
			mainActivity.showFragment(fragment, true, null);
		}
	}

}

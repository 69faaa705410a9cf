/*
 * Shows the local songs for one artist, album or folder (type 1, 2 or 3, with the value in key),
 * and starts playback from them. Arguments are read in onAttach. onCreateView builds the title
 * bar, a random-play header row and a footer, and starts loader 5, which fills a cursor-backed
 * adapter. Static helpers take the fragment as a parameter and handle deletion, editing,
 * notification and refresh. playMusic tags the play source, rebuilds the shared PlaybackQueue from
 * the adapter's cursor, finds the start position and hands the ids to PlayQueueManager.
 */
package com.baidu.music.ui.local;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.utils.StringUtils;
import com.baidu.music.helper.LocalMusicHelper;
import com.baidu.music.helper.MediaScanner;
import com.baidu.music.player.PlayQueueManager;
import com.baidu.music.player.PlaybackQueue;
import com.baidu.music.log.LogUtil;
import com.baidu.music.ui.local.adapter.LocalSongAdapter;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.activity.PlayQueueAdapter;
import com.ixderex.mp3.qianqian.android.model.RadioTrack;
import com.ixderex.mp3.qianqian.android.service.MusicPlayService;
import com.ixderex.mp3.qianqian.android.utils.DialogUtil;
import com.ixderex.mp3.qianqian.android.utils.ToastUtil;

import java.util.ArrayList;

public class LocalSongListFragment extends BaseLocalFragment {

	View verticalLine;
	ImageButton rightButton;
	LinearLayout notificationContainer;

	LocalMusicHelper localHelper;
	MediaScanner mediaScanner;
	static final String[] PROJECTION = new String[] { "_id", "title", "title_key", "duration",
		"artist", "album", "_size", "data_from", "is_played", "title_letter" };

	LocalSongAdapter adapter;

	Dialog dialog;

	/**
	 * The type and key put here are read back in onAttach, and getSelection maps the type to the
	 * column that is filtered on.
	 */
	public static LocalSongListFragment newInstance(int type, String key) {
		LocalSongListFragment fragment = new LocalSongListFragment();
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putString("key", key);
		fragment.setArguments(b);

		return fragment;
	}

	/**
	 * Passing id 0 with random true makes playMusic skip the id search and start at position 0.
	 */
	protected final void playRandom() {
		playMusic(0, true);
	}

	int type;
	String key;

	TextView bottomTitle;

	private View headerView;
	private TextView headerText;
	private View bottomBar;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The application context is kept for the adapter, the edit intent and the player
		// broadcast.
		appContext = activity.getApplicationContext();
		localHelper = new LocalMusicHelper(getActivity());
		mediaScanner = new MediaScanner(getActivity());
		// The arguments must have been set through newInstance; otherwise bundle is null and
		// getInt throws.
		Bundle bundle = getArguments();
		type = bundle.getInt("type");
		key = bundle.getString("key");
	}

	ListView listView;
	Context appContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.local_song_list, container, false);
		View titleBar = view.findViewById(R.id.title_bar);
		TextView titleBarTitle = ((TextView) titleBar.findViewById(R.id.title_bar_title));
		// A null key gives the fixed local-songs title. A blank key or "<unknown>" shows the
		// unknown-artist string for every type.
		if (key != null) {
			boolean unknown = (StringUtils.isBlank(key) || key.equals("<unknown>"));
			if (unknown) {
				titleBarTitle.setText(R.string.unknown_artist_name);
			} else {
				titleBarTitle.setText(key);
			}
		} else {
			titleBarTitle.setText("本地歌曲");
		}
		ImageButton imageButton = (ImageButton) titleBar.findViewById(R.id.title_bar_left);
		imageButton.setOnClickListener(new TitleLeftClickListener(this));

		rightButton = (ImageButton) titleBar.findViewById(R.id.title_bar_right);
		rightButton.setVisibility(View.VISIBLE);
		verticalLine = titleBar.findViewById(R.id.vertical_line);
		verticalLine.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new TitleRightClickListener(this));

		headerView = inflater.inflate(R.layout.ui_cloud_home_music_header_random_play, null);
		headerText = (TextView)headerView.findViewById(R.id.header_random_play_text);
		headerText.getPaint().setFakeBoldText(true);
		headerView.setOnClickListener(new HeaderClickListener(this));

		bottomBar = inflater.inflate(R.layout.local_bottom_bar, null);
		bottomTitle = (TextView) bottomBar.findViewById(R.id.bottom_bar_title);

		notificationContainer = (LinearLayout) view.findViewById(R.id.notification_container);

		listView = (ListView) view.findViewById(R.id.list);

		// The adapter starts with no cursor; loader 5 fills it through SongLoaderCallbacks. The
		// same id is destroyed in onDestroyView.
		adapter = new LocalSongAdapter(appContext, null, true);
		adapter.setOnItemListener(new ItemCallback(this));
		adapter.setOnCheckListener(new CheckCallback(this));

		getLoaderManager().initLoader(5, null, new SongLoaderCallbacks(this));

		// Header and footer are added before setAdapter, because older ListView versions reject
		// addHeaderView after an adapter is set.
		listView.addHeaderView(headerView);
		listView.addFooterView(bottomBar);
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaScanner != null) {
			mediaScanner.release();
			mediaScanner = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The loader is torn down with the view; the next onCreateView calls initLoader again.
		getLoaderManager().destroyLoader(5);
	}

	@Override
	public final void onStorageChanged(boolean ready) {
		if (!ready) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Builds the query selection for the browse type: 1 artist, 2 album, 3 folder.
	 */
	static String getSelection(LocalSongListFragment fragment) {
		// Example: type 2 yields "album = ?". Any type outside 1 to 3 yields an empty string.
		StringBuilder builder = new StringBuilder();
		switch (fragment.type) {
			case 1:
				builder.append("artist");
				builder.append(" = ?");
				break;
			case 2:
				builder.append("album");
				builder.append(" = ?");
				break;
			case 3:
				builder.append("save_path");
				builder.append(" = ?");
				break;
			default:
				break;
		}
		return builder.toString();
	}

	/**
	 * Returns the argument for {@link #getSelection}, mapping the displayed
	 * unknown artist or album name back to "&lt;unknown&gt;".
	 */
	static String getSelectionArgument(LocalSongListFragment fragment) {
		// Example: type 1 with a key equal to the displayed unknown-artist label yields
		// "<unknown>". A null key yields "", and an unrecognised type yields null.
		String arg;
		if (fragment.key == null) {
			arg = "";
		} else {
			switch (fragment.type) {
				case 1:
					arg = fragment.key.equals("未知歌手") ? "<unknown>" : fragment.key;
					break;
				case 2:
					arg = fragment.key.equals("未知专辑") ? "<unknown>" : fragment.key;
					break;
				case 3:
					arg = fragment.key;
					break;
				default:
					arg = null;
					break;
			}
		}
		return arg;
	}

	static void confirmDelete(LocalSongListFragment fragment, long id, String title, String path) {
		LogUtil.debug("LocalSongListFragment", "+++delete,localId;" + id);
		StringBuilder builder = new StringBuilder();
		builder.append("确定要删除");
		builder.append("'");
		builder.append(title).append("'吗?");
		// The dialog is kept in the field so that onStorageChanged can dismiss it.
		fragment.dialog = DialogUtil.createConfirmDialog(fragment.getActivity(), "删除", builder.toString(),
			new DeleteConfirmListener(fragment, id, path, title), new DeleteCancelListener(fragment));
		fragment.dialog.show();
	}

	static void playSong(LocalSongListFragment fragment, long id, boolean random) {
		// false is passed whatever random holds, so playMusic looks up id's position in the list.
		fragment.playMusic(id, false);
	}

	static void showNotification(LocalSongListFragment fragment, String message) {
		// Hides the list and shows message in its place.
		fragment.listView.setVisibility(View.GONE);
		fragment.notificationContainer.setVisibility(View.VISIBLE);
		((TextView) fragment.notificationContainer.findViewById(R.id.notification)).setText(message);
	}

	static void startEdit(LocalSongListFragment fragment) {
		Intent intent = new Intent();
		intent.setClass(fragment.appContext, EditActivity.class);
		intent.putExtra("local_edit_level", 1);
		// The edit_from value depends on type: album 2 gives 3, artist 1 gives 4, folder 3 gives
		// 2. Any other type returns without starting EditActivity.
		if (fragment.type == 2) {
			intent.putExtra("edit_from", 3);
		} else if (fragment.type == 1) {
			intent.putExtra("edit_from", 4);
		} else {
			if (fragment.type != 3) {
				return;
			}
			intent.putExtra("edit_from", 2);
		}
		intent.putExtra("search_key", fragment.key);
		fragment.startActivity(intent);
	}

	static void refreshList(LocalSongListFragment fragment) {
		fragment.adapter.notifyDataSetChanged();
	}

	/**
	 * Walks the cursor in order and builds parallel arrays of ids and RadioTracks, so ids[i]
	 * matches track i. An empty cursor gives an empty array and an empty queue. A null cursor, or
	 * an exception part-way, gives null.
	 */
	private long[] collectSongIds(Cursor cursor) {
		long[] mList = null;
		if (cursor != null) {
			PlaybackQueue playbackQueue;
			try {
				int count = cursor.getCount();
				long[] ids = new long[count];

				ArrayList<RadioTrack> tracklist = new ArrayList<RadioTrack>();
				if (cursor.getCount() > 0) {
					for (int i = 0; i < count; i++) {
						cursor.moveToPosition(i);
						ids[i] = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

						RadioTrack track = new RadioTrack();
						track.mMusicType = 0;
						track.mIdInMusicInfo = ids[i];
						track.mArtistName = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
						track.mTrackName = cursor.getString(cursor.getColumnIndexOrThrow("title"));
						tracklist.add(track);
					}
				}
				playbackQueue = PlaybackQueue.getInstance();
				PlayQueueAdapter ad = new PlayQueueAdapter(appContext, tracklist);
				// The adapter and tracks go onto the shared singleton queue before
				// PlayQueueManager.play uses the returned ids.
				playbackQueue.setAdapter(ad, 0, 0);
				playbackQueue.setTracks(tracklist);
				mList = ids;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mList;
	}

	private void playMusic(long id, boolean random) {
		LogUtil.debug("LocalSongListFragment", "+++playMusic,localId;" + id);
		// The static playFrom tag records where playback began; for other types it keeps its
		// previous value.
		switch (type) {
			case 1:
				MusicPlayService.playFrom = "lart";
				break;
			case 2:
				MusicPlayService.playFrom = "lalm";
				break;
			case 3:
				MusicPlayService.playFrom = "lf";
				break;
			default:
				break;
		}

		// The queue is rebuilt from the adapter's current cursor on every play.
		long[] list = collectSongIds(adapter.getCursor());
		if (list == null || list.length == 0) {
			ToastUtil.show(getActivity(), "播放列表为空");
			return;
		}
		// Example: list {7, 12, 30} with id 12 gives position 1. An id that is not found leaves
		// -1, and nothing plays.
		int position = 0;
		if (!random) {
			position = -1;
			for (int i = 0; i < list.length; i++) {
				if (id == list[i]) {
					position = i;
					break;
				}
			}
		}
		if (position >= 0) {
			// The check_player broadcast goes out before play is requested.
			Intent intent = new Intent("com.ixderex.mp3.check_player");
			appContext.sendBroadcast(intent);
			PlayQueueManager.play(getActivity(), list, position, random);
		}
	}
}

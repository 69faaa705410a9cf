/*
 * Shows the local music screen as one list at a time, picked from four modes numbered 1 to 4, and
 * lets the user play, queue, delete or filter what that list holds. setMode swaps in a mode
 * object, inflates a new ListView, gets an adapter from the mode and starts that mode's loader.
 * The static helpers take the fragment as their first argument, matching the listener objects
 * built here that carry it. Playback paths turn a cursor into track ids through getTrackIds, which
 * also refills the shared PlaybackQueue, and then pass the ids to PlayQueueManager. Views are set
 * in onCreateView and helpers in onAttach, so setMode first runs in onActivityCreated, when both
 * are ready.
 */
package com.baidu.music.ui.local;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.music.h.LocalMusicHelper;
import com.baidu.music.h.MediaScanner;
import com.baidu.music.n.PlayQueueManager;
import com.baidu.music.n.PlaybackQueue;
import com.baidu.music.o.AppSettings;
import com.baidu.music.r.LogUtil;
import com.baidu.music.ui.UIMain;
import com.baidu.music.ui.scan.MusicScanActivity;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.activity.PlayQueueAdapter;
import com.ixderex.mp3.qianqian.android.d.RadioTrack;
import com.ixderex.mp3.qianqian.android.provider.TrackTable;
import com.ixderex.mp3.qianqian.android.service.MusicPlayService;
import com.ixderex.mp3.qianqian.android.utils.AppInfoUtils;
import com.ixderex.mp3.qianqian.android.utils.DialogUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtil;
import com.ixderex.mp3.qianqian.android.widget.LoadingDialog;

import java.util.ArrayList;

public class LocalHomeFragment extends BaseLocalFragment {
	/**
	 * Column sets for the four kinds of list. Each one includes _id, which a cursor-backed adapter
	 * needs.
	 */
	static final String songColumns[] = { "_id", "title", "title_key", "duration",
			"artist", "album", "_size", "data_from", "is_played",
			"title_letter" };

	static final String[] artistColumns = { "_id", "artist", "artist_key",
			"number_of_tracks" };

	static final String[] albumColumns = { "_id", "album", "album_key",
			"number_of_tracks", "album_image", "artist" };

	static final String[] folderColumns = { "_id", "save_path", "number_of_tracks" };

	TextView titleText;

	ImageButton rightButton;

	View verticalLine;

	FrameLayout listContainer;

	ListView listView;

	LinearLayout notificationContainer;

	String onlineMusicText;

	CursorAdapter adapter;

	Context context;

	/**
	 * Current list mode, as mapped in setMode: 1 songs, 2 albums, 3 artists, 4 folders. It is
	 * loaded from AppSettings in onAttach, and a value of 0 is replaced by 1 when the list is
	 * first shown.
	 */
	int mode = 0;

	LoadingDialog processingDialog;

	PopupWindow popupWindow;

	Dialog confirmDialog;

	Dialog filterDialog;

	private ImageButton leftButton;

	/**
	 * Mode object for mode, or null when mode is outside 1 to 4. reloadLoader and restartLoader
	 * read its loader id, so setMode must have chosen a mode before they run.
	 */
	LocalListMode currentMode;

	/**
	 * One instance per mode, each built with this fragment so it can reach its fields. setMode
	 * reuses these instances on every switch.
	 */
	private SongListMode songsMode = new SongListMode(this);
	private AlbumListMode albumMode = new AlbumListMode(this);
	private ArtistListMode artistMode = new ArtistListMode(this);
	private FolderListMode folderMode = new FolderListMode(this);
	FallbackListMode fallbackMode = null;

	View placeholderView;

	String noneMessage;

	TextView notificationText;

	LayoutInflater inflater;

	View randomPlayHeader;// 随机播放

	/**
	 * Both helpers are created in onAttach. songQueryHelper serves cursor and id queries, and
	 * playerHelper adds ids to a playlist and is released in onDestroy.
	 */
	LocalMusicHelper songQueryHelper;
	MediaScanner playerHelper;

	/**
	 * Returns tracks whose given column equals value, sorted by title_key. Only the column name
	 * goes into the SQL, and value is bound as a selection argument. Two fixed display strings are
	 * first mapped to the stored marker <unknown>: for example, column album with the
	 * unknown-album label queries album=? with argument <unknown>. The caller owns the returned
	 * cursor and must close it.
	 */
	private Cursor queryTracksCursor(String column, String value) {
		StringBuilder builder = new StringBuilder();
		String[] albumFirstProjection = { "_id", "title", "title_key", "album",
				"duration", "artist" };
		String[] projection = { "_id", "title", "title_key", "duration",
				"album", "artist" };
		if (("\u672a\u77e5\u4e13\u8f91".equals(value))
				|| ("\u672a\u77e5\u6b4c\u624b".equals(value)))
			value = "<unknown>";
		builder.append(column).append("=?");
		LogUtil.debug("LocalSongsFragment", "+++getTracksCursor,where:"
				+ builder.toString());
		String selection = builder.toString();
		return this.songQueryHelper.query(
				TrackTable.getContentUri(), projection,
				selection, new String[] { value }, "title_key ASC ");
	}

	/**
	 * Switches the visible list. It drops the old mode's loader, picks the mode object, and sets
	 * the title and right button. When the SD card is mounted, it also rebuilds the list and
	 * starts the new mode's loader.
	 */
	private void setMode(int newMode) {
		// Destroying the old loader first stops its callbacks before the adapter they would feed
		// is replaced.
		if (this.currentMode != null)
			getLoaderManager().destroyLoader(this.currentMode.getLoaderId());
		this.mode = newMode;
		switch (newMode) {
		case 1:
			this.currentMode = this.songsMode;
			break;
		case 2:
			this.currentMode = this.albumMode;
			break;
		case 3:
			this.currentMode = this.artistMode;
			break;
		case 4:
			this.currentMode = this.folderMode;
			break;
		default:
			this.currentMode = null;
		}
		if (this.currentMode != null)
			this.titleText.setText(this.currentMode.getTitle());
		else
			this.titleText.setText("");
		// The right button and its divider show only in song mode (1); every other mode hides them
		// with GONE.
		if (this.mode == 1) {
			rightButton.setVisibility(View.VISIBLE);
			verticalLine.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.GONE);
			verticalLine.setVisibility(View.GONE);
		}
		// checkSdCard also switches between the list and the notification area. With no card, the
		// notification shows and no new loader is started.
		if (checkSdCard()) {
			// A new ListView is inflated on each switch, so whatever the previous mode attached to
			// the list is discarded along with it.
			this.listContainer.removeView(this.listView);
			this.listView = ((ListView) this.currentMode.fragment.inflater.inflate(
					R.layout.local_home_list, null));
			this.listContainer.addView(this.listView);
			// prepare runs once the new list is in the container and before the adapter is made,
			// so it works on the new list.
			this.currentMode.prepare();
			this.adapter = this.currentMode.createAdapter();
			this.listView.setAdapter(this.adapter);
			// initLoader would reuse an existing loader with this id. The destroy at the top of
			// this method makes choosing the same mode again start a fresh one.
			getLoaderManager().initLoader(this.currentMode.getLoaderId(), null,
					this.currentMode.getLoaderCallbacks());
		}
	}

	/**
	 * Plays the current list from the given track, or from the first track
	 * when random is set.
	 */
	private void playMusic(long localId,
			boolean random) {
		// Random play uses position 0. Normal play starts at -1 and takes the index of localId in
		// the adapter's cursor: ids [7, 12, 30] with localId 12 give position 1, and an id that is
		// not found leaves -1, so nothing plays.
		int position = 0;
		LogUtil.debug("LocalSongsFragment", "+++playMusic,localId;"
				+ localId);
		MusicPlayService.playSource = "la";
		// getTrackIds also replaces the shared PlaybackQueue contents with this cursor's tracks,
		// even when no matching position is then found.
		long[] trackIds = getTrackIds(this.adapter.getCursor());
		if ((trackIds == null) || (trackIds.length == 0))
			ToastUtil.show(getActivity(), "播放列表为空");
		else {
			if (!random) {
				position = -1;
				for (int j = 0; ; j++) {
					if (j >= trackIds.length)
						break;
					if (localId == trackIds[j]) {
						position = j;
						break;
					}
				}
			}
			if (position >= 0) {
				Intent intent = new Intent("com.ixderex.mp3.check_player");
				this.context.sendBroadcast(intent);
				PlayQueueManager.play(getActivity(), trackIds, position,
						random);
			}
		}
	}

	/**
	 * Close that accepts null and prints and swallows any exception, so a failed close does not
	 * stop the playback path that called it.
	 */
	private static void closeCursor(Cursor cursor) {
		if (cursor != null)
			try {
				cursor.close();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
	}

	/**
	 * Shows the active mode's count label for count, or clears the label when no mode is active.
	 */
	static void updateCountText(LocalHomeFragment fragment, int count) {
		if (fragment.currentMode != null)
			fragment.notificationText.setText(fragment.currentMode.getCountText(count));
		else
			fragment.notificationText.setText("");
	}

	/**
	 * Builds a confirmation message around the quoted title and keeps the dialog in confirmDialog,
	 * so showNotification and checkSdCard can close it later. DeleteTrackConfirmListener gets the
	 * id, path and title it needs to act on a confirm.
	 */
	static void confirmDeleteTrack(LocalHomeFragment fragment, long localId,
			String title, String filePath) {
		LogUtil.debug("LocalSongsFragment", "+++delete,localId;" + localId);
		StringBuilder builder = new StringBuilder();
		builder.append("\u786e\u5b9a\u8981\u5220\u9664");
		builder.append("'");
		builder.append(title).append("'\u5417?");
		fragment.confirmDialog = DialogUtils.createConfirmDialog(
				fragment.getActivity(), "\u5220\u9664", builder.toString(),
				new DeleteTrackConfirmListener(fragment, localId, filePath, title),
				new DeleteTrackCancelListener(fragment));
		fragment.confirmDialog.show();
	}

	static void playTrack(LocalHomeFragment fragment, long localId,
			boolean random) {
		fragment.playMusic(localId, false);
	}

	/**
	 * Maps the unknown-album display string to <unknown>, then fetches ids with query kind 1.
	 * Artists use kind 0 and folders kind 2, so these codes must match what
	 * LocalMusicHelper.queryTrackIds expects.
	 */
	static void addAlbumToPlaylist(LocalHomeFragment fragment, String album) {
		String name = "\u672a\u77e5\u4e13\u8f91".equals(album) ? "<unknown>" : album;
		long[] trackIds = fragment.songQueryHelper.queryTrackIds(name, 1);
		fragment.playerHelper.addToPlaylist(fragment.getActivity(), trackIds, "");
	}

	/**
	 * Saves the chosen mode first so the next onAttach restores it, then rebuilds the list and
	 * closes the mode popup if it is showing.
	 */
	static void switchMode(LocalHomeFragment fragment, int newMode) {
		AppSettings.getInstance(fragment.context).setLocalMode(newMode);
		fragment.setMode(newMode);
		if (fragment.popupWindow != null && fragment.popupWindow.isShowing())
			fragment.popupWindow.dismiss();
	}

	/**
	 * Loads the album's tracks into a temporary cursor and turns them into ids, which also refills
	 * the PlaybackQueue. It then closes the cursor and plays from index 0. An empty result or a
	 * failed read shows a toast instead.
	 */
	static void playAlbum(LocalHomeFragment fragment, String album) {
		Cursor cursor = fragment.queryTracksCursor("album", album);
		long[] trackIds = fragment.getTrackIds(cursor);
		closeCursor(cursor);
		if (trackIds != null && trackIds.length != 0) {
			PlayQueueManager.play(fragment.getActivity(), trackIds, 0, false);
			Intent intent = new Intent("com.ixderex.mp3.check_player");
			fragment.context.sendBroadcast(intent);
		} else {
			ToastUtil.show(fragment.getActivity(), "播放列表为空");
		}
	}

	/**
	 * 获取音乐文件
	 */
	private long[] getTrackIds(Cursor cursor) {
		// Returns null when cursor is null or reading fails, and an empty array for an empty
		// cursor; callers treat both as an empty list. Each row also becomes a RadioTrack with
		// type 0, its id, artist and title. The adapter and the track list are set only after the
		// loop, so a row that throws leaves the queue unchanged.
		long[] result = null;
		if (cursor != null)
			try {
				int count = cursor.getCount();
				long[] trackIds = new long[count];
				ArrayList<RadioTrack> tracks = new ArrayList<RadioTrack>();
				if (cursor.getCount() > 0)
					for (int i = 0; i < count; i++) {
						// Rows are read by absolute position, so the cursor's position before the
						// call does not matter. The cursor is left on its last row afterwards.
						cursor.moveToPosition(i);
						trackIds[i] = cursor.getLong(cursor
								.getColumnIndexOrThrow("_id"));
						RadioTrack radioTrack = new RadioTrack();
						radioTrack.mMusicType = 0;
						radioTrack.mIdInMusicInfo = trackIds[i];
						radioTrack.mArtistName = cursor
								.getString(cursor
										.getColumnIndexOrThrow("artist"));
						radioTrack.mTrackName = cursor
								.getString(cursor
										.getColumnIndexOrThrow("title"));
						tracks.add(radioTrack);
					}
				// The queue's adapter and its track list are built from the same tracks list
				// instance.
				PlaybackQueue playbackQueue = PlaybackQueue.getInstance();
				playbackQueue.setAdapter(new PlayQueueAdapter(
						this.context, tracks), 0, 0);
				playbackQueue.setTracks(tracks);
				result = trackIds;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		return result;
	}

	/**
	 * Same flow as confirmDeleteTrack, keyed only by album name.
	 */
	static void confirmDeleteAlbum(LocalHomeFragment fragment, String album) {
		LogUtil.debug("LocalSongsFragment", "+++delete,album;" + album);
		StringBuilder builder = new StringBuilder()
				.append("\u786e\u5b9a\u5220\u9664\u8be5\u4e13\u8f91\u6240\u6709\u6b4c\u66f2\u5417");
		fragment.confirmDialog = DialogUtils.createConfirmDialog(
				fragment.getActivity(), "\u5220\u9664", builder.toString(),
				new DeleteAlbumConfirmListener(fragment, album),
				new DeleteAlbumCancelListener(fragment));
		fragment.confirmDialog.show();
	}

	/**
	 * Hides the list, shows text in the notification area and closes any open confirmation,
	 * because the list it refers to is no longer visible.
	 */
	private void showNotification(String text) {
		this.listContainer.setVisibility(View.GONE);
		this.notificationContainer.setVisibility(View.VISIBLE);
		TextView textView = (TextView) this.notificationContainer.findViewById(R.id.notification);
		textView.setText(text);
		if (this.confirmDialog != null)
			this.confirmDialog.dismiss();
	}

	/**
	 * Same flow as playAlbum, matched on the artist column.
	 */
	static void playArtist(LocalHomeFragment fragment, String artist) {
		Cursor cursor = fragment.queryTracksCursor("artist", artist);
		long[] trackIds = fragment.getTrackIds(cursor);
		closeCursor(cursor);
		if (trackIds != null && trackIds.length != 0) {
			PlayQueueManager.play(fragment.getActivity(), trackIds, 0, false);
			Intent intent = new Intent("com.ixderex.mp3.check_player");
			fragment.context.sendBroadcast(intent);
		} else {
			ToastUtil.show(fragment.getActivity(), "播放列表为空");
		}
	}

	/**
	 * Reloads the current mode loader.
	 */
	final void reloadLoader() {
		// Nothing is reloaded while the fragment is detached.
		if (isDetached())
			return;
		// Only force a load when the loader already exists.
		Loader<?> loader = getLoaderManager()
				.getLoader(this.currentMode.getLoaderId());
		// forceLoad runs the query again even if the loader already delivered data, so a resume
		// picks up changes made in the meantime.
		if ((loader != null))
			getLoaderManager().getLoader(this.currentMode.getLoaderId()).forceLoad();
	}

	/**
	 * Same flow as confirmDeleteTrack, keyed only by artist name.
	 */
	static void confirmDeleteArtist(LocalHomeFragment fragment, String artist) {
		LogUtil.debug("LocalSongsFragment", "+++delete,artist;" + artist);
		StringBuilder builder = new StringBuilder()
				.append("\u786e\u5b9a\u5220\u9664\u8be5\u6b4c\u624b\u6240\u6709\u6b4c\u66f2\u5417");
		fragment.confirmDialog = DialogUtils.createConfirmDialog(
				fragment.getActivity(), "\u5220\u9664", builder.toString(),
				new DeleteArtistConfirmListener(fragment, artist),
				new DeleteArtistCancelListener(fragment));
		fragment.confirmDialog.show();
	}

	/**
	 * The null checks let this run before onCreateView has set the containers.
	 */
	final void showContent() {
		if (this.listContainer != null)
			this.listContainer.setVisibility(View.VISIBLE);
		if (this.notificationContainer != null)
			this.notificationContainer.setVisibility(View.GONE);
	}

	static void addArtistToPlaylist(LocalHomeFragment fragment, String artist) {
		String name = "\u672a\u77e5\u6b4c\u624b".equals(artist) ? "<unknown>" : artist;
		long[] trackIds = fragment.songQueryHelper.queryTrackIds(name, 0);
		fragment.playerHelper.addToPlaylist(fragment.getActivity(), trackIds, "");
	}

	/**
	 * Folder paths need no unknown-name mapping and go to query kind 2 unchanged.
	 */
	static void addFolderToPlaylist(LocalHomeFragment fragment, String folder) {
		long[] trackIds = fragment.songQueryHelper.queryTrackIds(folder, 2);
		fragment.playerHelper.addToPlaylist(fragment.getActivity(), trackIds, "");
	}

	/**
	 * 检查SD卡的状态
	 */
	private boolean checkSdCard() {
		boolean mounted = AppInfoUtils.isSdCardMounted();
		if (!mounted) {
			showNotification(this.context.getString(R.string.sdcard_unmounted));
			if (this.confirmDialog != null)
				this.confirmDialog.dismiss();
		} else {
			showContent();
		}
		return mounted;
	}

	/**
	 * Same flow as playAlbum, matched on the save_path column.
	 */
	static void playFolder(LocalHomeFragment fragment, String folder) {
		Cursor cursor = fragment.queryTracksCursor("save_path", folder);
		long[] trackIds = fragment.getTrackIds(cursor);
		closeCursor(cursor);
		if (trackIds != null && trackIds.length != 0) {
			PlayQueueManager.play(fragment.getActivity(), trackIds, 0, false);
			Intent intent = new Intent("com.ixderex.mp3.check_player");
			fragment.context.sendBroadcast(intent);
		} else {
			ToastUtil.show(fragment.getActivity(), "播放列表为空");
		}
	}

	static void confirmDeleteFolder(LocalHomeFragment fragment, String folder) {
		LogUtil.debug("LocalSongsFragment", "+++delete,album;" + folder);
		StringBuilder builder = new StringBuilder()
				.append("\u786e\u5b9a\u5220\u9664\u6587\u4ef6\u5939\u4e0b\u6240\u6709\u6b4c\u66f2\u5417");
		fragment.confirmDialog = DialogUtils.createConfirmDialog(
				fragment.getActivity(), "\u5220\u9664", builder.toString(),
				new DeleteFolderConfirmListener(fragment, folder),
				new DeleteFolderCancelListener(fragment));
		fragment.confirmDialog.show();
	}

	/**
	 * The dialog is kept in filterDialog rather than confirmDialog, so showNotification does not
	 * close it. FilterFolderConfirmListener receives the folder path.
	 */
	static void confirmFilterFolder(LocalHomeFragment fragment, String folderPath) {
		LogUtil.log("+++filter,folderpath;" + folderPath);
		StringBuilder builder = new StringBuilder()
				.append("   \u6b64\u6587\u4ef6\u5939\u4e2d\u6b4c\u66f2\u5c06\u4e0d\u4f1a\u663e\u793a\u5728\u672c\u5730\u6b4c\u66f2\u4e2d\uff0c\u60a8\u53ef\u5728\u8bbe\u7f6e\u4e2d\u66f4\u6539\u6b64\u8bbe\u5b9a");
		fragment.filterDialog = DialogUtils.createAlertDialog(
				fragment.getActivity(),
				"\u786e\u5b9a\u8fc7\u6ee4\u6b64\u6587\u4ef6\u5939\uff1f",
				builder.toString(),
				new FilterFolderConfirmListener(fragment, folderPath),
				new FilterFolderCancelListener(fragment));
		fragment.filterDialog.show();
	}

	/**
	 * Shows the empty-list message with a link to the online music tab.
	 */
	static void showEmptyMessage(LocalHomeFragment fragment) {
		// Finds onlineMusicText inside noneMessage and makes that range clickable. For example, if
		// the tab name starts at index 5 and is 4 characters long, characters 5 to 9 become the
		// link. Both strings come from resources in onAttach, so the message resource must contain
		// the tab name.
		TextView textView = (TextView) fragment.notificationContainer
				.findViewById(R.id.notification);
		SpannableStringBuilder builder = new SpannableStringBuilder(
				fragment.noneMessage);
		int start = fragment.noneMessage.indexOf(fragment.onlineMusicText);
		int end = fragment.onlineMusicText.length() + start;
		builder.setSpan(new OnlineMusicLinkSpan(fragment), start, end, 33);
		textView.setText(builder);
		// LinkMovementMethod is what delivers taps on the text to OnlineMusicLinkSpan.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		fragment.listContainer.setVisibility(View.GONE);
		fragment.notificationContainer.setVisibility(View.VISIBLE);
		// In song mode, the right button and divider become INVISIBLE, which keeps their space in
		// the title bar.
		if (fragment.mode == 1) {
			fragment.rightButton.setVisibility(View.INVISIBLE);
			fragment.verticalLine.setVisibility(View.INVISIBLE);
		}
	}

	static void openEditor(LocalHomeFragment fragment) {
		Intent intent = new Intent();
		intent.setClass(fragment.context, EditActivity.class);
		intent.putExtra("local_edit_level", 1);
		fragment.startActivity(intent);
	}

	/**
	 * Builds a new popup on each call, sized to wrap its content (-2). It marks the current mode's
	 * entry with a check drawable on the right, clears the drawable on the other entries, gives
	 * each entry its own mode click listener, and shows the popup below the title.
	 */
	static void showModePopup(LocalHomeFragment fragment) {
		Drawable checkedDrawable = fragment.context.getResources().getDrawable(
				R.drawable.view_currentstate);
		// The popup is kept in popupWindow so switchMode can dismiss it after a choice.
		fragment.popupWindow = new PopupWindow(fragment.inflater.inflate(
				R.layout.select_view_type_popup_window, null), -2, -2);
		fragment.popupWindow.setAnimationStyle(R.style.AnimationFade);
		fragment.popupWindow.setOutsideTouchable(true);
		fragment.popupWindow.setBackgroundDrawable(new ColorDrawable(-1));
		fragment.popupWindow.setFocusable(true);
		View contentView = fragment.popupWindow.getContentView();
		TextView songItem = (TextView) contentView.findViewById(R.id.song);
		if (fragment.mode == 1)
			songItem.setCompoundDrawablesWithIntrinsicBounds(null, null,
					checkedDrawable, null);
		else
			songItem.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
		songItem.setOnClickListener(new SongModeClickListener(fragment));
		TextView artistItem = (TextView) contentView.findViewById(R.id.artist);
		if (fragment.mode == 3)
			artistItem.setCompoundDrawablesWithIntrinsicBounds(null, null,
					checkedDrawable, null);
		else
			artistItem.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
		artistItem.setOnClickListener(new ArtistModeClickListener(fragment));
		TextView albumItem = (TextView) contentView.findViewById(R.id.album);
		if (fragment.mode == 2)
			albumItem.setCompoundDrawablesWithIntrinsicBounds(null, null,
					checkedDrawable, null);
		else
			albumItem.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
		albumItem.setOnClickListener(new AlbumModeClickListener(fragment));
		TextView folderItem = (TextView) contentView.findViewById(R.id.folder);
		if (fragment.mode == 4)
			folderItem.setCompoundDrawablesWithIntrinsicBounds(null, null,
					checkedDrawable, null);
		else
			folderItem.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
		folderItem.setOnClickListener(new FolderModeClickListener(fragment));
		fragment.popupWindow.showAsDropDown(fragment.titleText);
	}

	static void openScan(LocalHomeFragment fragment) {
		fragment.startActivity(new Intent(fragment.getActivity(),
				MusicScanActivity.class));
	}

	/**
	 * Needs UIMain as the host activity. It removes this fragment before switching to tab 0.
	 */
	static void goToOnlineMusic(LocalHomeFragment fragment) {
		LogUtil.debug("LocalSongsFragment", "go to onlinemusic");
		UIMain activity = (UIMain) fragment.getActivity();
		activity.removeFragment(fragment, null);
		activity.switchTab(0);
	}

	/**
	 * Destroying and then initialising forces a new loader that uses getReloadCallbacks. A plain
	 * initLoader would reuse the existing loader and keep its first callbacks.
	 */
	static void restartLoader(LocalHomeFragment fragment) {
		fragment.getLoaderManager().destroyLoader(
				fragment.currentMode.getLoaderId());
		fragment.getLoaderManager().initLoader(
				fragment.currentMode.getLoaderId(), null,
				fragment.currentMode.getReloadCallbacks());
	}

	/**
	 * On mount, rebuilds the list in the saved mode, or in song mode when none is saved. On
	 * unmount, it only shows the message and leaves loaders alone.
	 */
	@Override
	public final void onStorageChanged(boolean isSdCardMounted) {
		if (isSdCardMounted) {
			if (mode != 0)
				setMode(mode);
			else
				setMode(1);

		} else {
			showNotification(this.context.getString(R.string.sdcard_unmounted));
		}
	}

	/**
	 * The id 0 is not looked up, because random play always starts at position 0.
	 */
	protected final void playRandom() {
		playMusic(0l, true);
	}

	/**
	 * Reuses one LoadingDialog and sets its key listener again on every show.
	 */
	public final void showProcessing() {
		if (this.processingDialog == null) {
			this.processingDialog = new LoadingDialog(this.context, "正在处理...");
		}
		this.processingDialog.setOnKeyListener(new ProcessingKeyListener(this));
		this.processingDialog.show();
	}

	/**
	 * A showing dialog is dismissed and kept for reuse; only a dialog that is not showing is
	 * dropped to null.
	 */
	public final void dismissProcessing() {
		if (this.processingDialog != null) {
			if (this.processingDialog.isShowing())
				this.processingDialog.dismiss();
			else
				this.processingDialog = null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mode != 0)
			setMode(mode);
		else
			setMode(1);
	}

	@Override
	public void onAttach(Activity activity) {
		// Context and helpers are set here, before any view exists, because setMode and the static
		// helpers depend on them.
		super.onAttach(activity);
		this.context = getActivity();
		this.songQueryHelper = new LocalMusicHelper(getActivity());
		this.playerHelper = new MediaScanner(getActivity());
		// Restores the mode last saved by switchMode.
		this.mode = AppSettings.getInstance(context).getLocalMode();
		this.noneMessage = this.context
				.getString(R.string.local_list_none_message);
		this.onlineMusicText = this.context.getString(R.string.tab_online_music);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout and wires the title bar, scan button and random-play header to
		// listener objects. The ListView found here is replaced by setMode later.
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		View localView = this.inflater.inflate(R.layout.local_home, container,
				false);

		// 底层容器
		this.listContainer = ((FrameLayout) localView
				.findViewById(R.id.list_container));
		// 中间列表容器
		this.listView = ((ListView) localView.findViewById(R.id.list));

		this.notificationContainer = ((LinearLayout) localView
				.findViewById(R.id.notification_container));
		// 标题
		this.titleText = ((TextView) localView
				.findViewById(R.id.title_bar_title));

		// 标题栏的右侧按钮
		this.rightButton = ((ImageButton) localView
				.findViewById(R.id.title_bar_right));
		// Vertical Line
		this.verticalLine = localView.findViewById(R.id.vertical_line);
		this.rightButton.setOnClickListener(new TitleRightClickListener(this));

		// 随机播放
		this.randomPlayHeader = this.inflater.inflate(
				R.layout.ui_cloud_home_music_header_random_play, null);
		this.randomPlayHeader.setOnClickListener(new RandomPlayClickListener(this));
		((TextView) this.randomPlayHeader
				.findViewById(R.id.header_random_play_text)).getPaint()
				.setFakeBoldText(true);

		LinearLayout titleLayout = (LinearLayout) localView
				.findViewById(R.id.title_layout);
		titleLayout.setOnClickListener(new TitleClickListener(this));

		// 标题栏的左侧按钮
		this.leftButton = ((ImageButton) localView
				.findViewById(R.id.title_bar_left));
		this.leftButton.setOnClickListener(new TitleLeftClickListener(this));

		// 扫描按钮
		TextView scanButton = (TextView) localView
				.findViewById(R.id.scan_button);
		scanButton.setOnClickListener(new ScanClickListener(this));
		return localView;
	}

	@Override
	public void onDestroy() {
		// Releases playerHelper and clears the field so nothing later reaches the released object.
		super.onDestroy();
		if (this.playerHelper != null) {
			this.playerHelper.release();
			this.playerHelper = null;
		}
	}

	@Override
	public void onDestroyView() {
		// Destroys loader ids 1 to 4 whichever mode is active, before super tears down the view.
		LoaderManager loaderManager = getLoaderManager();
		loaderManager.destroyLoader(1);
		loaderManager.destroyLoader(2);
		loaderManager.destroyLoader(3);
		loaderManager.destroyLoader(4);
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Checks storage again on each resume and reloads only when the card is mounted.
		super.onResume();
		if (checkSdCard())
			reloadLoader();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}

/*
 * Shows the songs of one local playlist in a ListView framed by a header bar and a footer bar, and
 * lets the user play, queue, select, remove or add songs. newInstance stores the playlist name and
 * id as arguments. onCreate binds to the playback service and opens the playlist store,
 * onCreateView reads the arguments and builds the views, and onActivityCreated creates the adapter
 * and starts an asynchronous query whose cursor is handed to onQueryComplete. Each position-based
 * action turns a row index into a music_id through the shared songCursor, and playback passes a
 * filtered id list to PlayQueueManager. onResume and onPause register and unregister the
 * play-state listener and a "rename" receiver as a pair, and onDestroy releases the query, cursor,
 * service binding and store.
 */
package com.baidu.music.ui.local.list;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.config.AppSettings;
import com.baidu.music.data.LocalMusicHelper;
import com.baidu.music.data.MediaScanner;
import com.baidu.music.log.LogUtil;
import com.baidu.music.playback.PlayQueueManager;
import com.baidu.music.ui.UIMain;
import com.baidu.music.ui.listener.PlayServiceListener;
import com.baidu.music.ui.local.BaseLocalFragment;
import com.baidu.music.ui.local.EditActivity;
import com.baidu.music.ui.local.adapter.LocalSongAdapter2;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.model.RadioTrack;
import com.ixderex.mp3.qianqian.android.service.MusicPlayService;
import com.ixderex.mp3.qianqian.android.service.PlayService;
import com.ixderex.mp3.qianqian.android.service.PlayServiceStub;
import com.ixderex.mp3.qianqian.android.stats.StatisticsManager;
import com.ixderex.mp3.qianqian.android.utils.AppUtils;
import com.ixderex.mp3.qianqian.android.utils.PlaybackController;

import java.util.ArrayList;

/**
 * 本地播放列表详情
 */
public class LocalListFragment extends BaseLocalFragment implements ServiceConnection, View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Set from getActivity in onCreate and cleared in onDestroy; most methods dereference it, so
     * they must run between those two callbacks.
     */
    private Context context;
    private static final String TAG = "LocalListFragment";
    String playlistName = "";
    /**
     * Read from the arguments in onCreateView, with 0 when the key is missing, and used for every
     * query, removal and editor launch.
     */
    private long playlistId;
    private Resources resources;
    private View headerBar;
    private View bottomBar;
    private Bundle arguments;
    private View mainTitleView;
    private TextView headerTitle;
    private Button bottomAddButton;
    private Button addSongButton;
    private Button emptyAddButton;
    private View verticalLine;
    private TextView songCountText;
    private LinearLayout emptyLayout;
    private LinearLayout listLayout;
    private ViewGroup listFrame;
    private ImageButton rightButton;
    TextView titleView;
    private ImageButton leftButton;
    private TextView emptyText;
    public ListView songList;
    private PlayServiceListener uiListener = new PlaybackStateListener(this);
    private AdapterCallback queryListener = new AdapterCallback(this);
    LocalSongAdapter2 adapter;
    /**
     * Holds the cursor last delivered to onQueryComplete, which is the same one the adapter shows.
     * Position lookups move it, so its current row is not stable between calls.
     */
    public Cursor songCursor;
    private PlaybackController playbackController;
    private PlayService playerService;
    private MediaScanner playlistDao;
    /**
     * Rebuilt on every call to queryLocalSongs.
     */
    private String[] projection;

    public LocalListFragment() {
        super();
        new SongListCallback(this);
        new LocalPlaylistTask(this);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new ItemClickHandler(this);
    /**
     * Shared zero-length result for a null or empty cursor, so those inputs give an empty array
     * instead of null.
     */
    private static final long[] EMPTY_IDS = new long[0];
    private BroadcastReceiver renameReceiver = null;

    /**
     * The int id is widened and stored under "playlist_id". These keys must match the ones
     * onCreateView reads.
     */
    public static LocalListFragment newInstance(int playlist, String playlistName) {
        LocalListFragment frag = new LocalListFragment();
        Bundle args = new Bundle();
        args.putString("playlist_name", playlistName);
        args.putLong("playlist_id", playlist);
        frag.setArguments(args);
        return frag;
    }

    /**
     * The cast means only a LocalSongAdapter2 or null may be passed. Both the field and the
     * ListView are updated under the fragment's lock.
     */
    private void bindAdapter(ListAdapter adapter) {
        synchronized (this) {
            this.adapter = (LocalSongAdapter2) adapter;
            songList.setAdapter(adapter);
        }
    }

    /**
     * Builds the play-queue ids and fills trackItems, walking the rows from the first. Rows with a
     * negative music_id are left out of both, so the result can be shorter than the cursor:
     * music_ids [5, -1, 8] give two tracks and the array [5, 8]. It returns null if music_id,
     * title or artist is missing, and EMPTY_IDS for a null or empty cursor. The cursor is left
     * past its last row.
     */
    private long[] loadTrackIds(Cursor cursor, String playlistName) {
        long[] ids;
        if ((cursor == null) || (cursor.getCount() == 0)) {
            ids = EMPTY_IDS;
        } else {
            final int len = cursor.getCount();
            ids = new long[len];
            int musicIdColumnIndex = -1;
            int titleCIndex = -1;
            int artistCIndex = -1;
            ArrayList<Long> list = new ArrayList<Long>();
            cursor.moveToFirst();
            try {
                musicIdColumnIndex = cursor.getColumnIndexOrThrow("music_id");
                titleCIndex = cursor.getColumnIndexOrThrow("title");
                artistCIndex = cursor.getColumnIndexOrThrow("artist");
            } catch (IllegalArgumentException ex) {
                return null;
            }
            // Cleared first so that repeated plays replace the list instead of appending to it.
            trackItems.clear();
            for (int i = 0; i < len; i++) {
                ids[i] = cursor.getLong(musicIdColumnIndex);
                RadioTrack radioTrack = new RadioTrack();
                radioTrack.mDataType = 0;
                radioTrack.mIdInMusicInfo = ids[i];
                radioTrack.mArtistName = cursor.getString(artistCIndex);
                radioTrack.mTrackName = cursor.getString(titleCIndex);
                if (ids[i] >= 0) {
                    trackItems.add(radioTrack);
                    list.add(ids[i]);
                }
                cursor.moveToNext();
            }
            // The track list is handed over before the ids are compacted, so it holds only the
            // non-negative entries.
            AppUtils.setTrackList(context, trackItems, 0);
            // Copies the kept ids into an array of exact size, replacing the full-length one that
            // still held the negatives.
            int size = list.size();
            ids = new long[size];
            for (int i = 0; i < size; i++) {
                ids[i] = list.get(i);
            }
        }
        return ids;
    }

    private ArrayList<RadioTrack> trackItems = new ArrayList<RadioTrack>();

    /**
     * Returns the music_id of every row in cursor order, negatives included, or null when the
     * column is missing. It positions songCursor but reads from cursor; onClick passes songCursor,
     * so both name the same cursor.
     */
    private long[] readMusicIds(Cursor cursor) {
        long[] ids = null;
        if ((cursor == null) || (cursor.getCount() == 0)) {
            ids = EMPTY_IDS;
        } else {
            final int len = cursor.getCount();
            ids = new long[len];

            int musicIdColumnIndex = -1;
            try {
                musicIdColumnIndex = cursor.getColumnIndexOrThrow("music_id");
            } catch (IllegalArgumentException ex) {
                return null;
            }
            for (int i = 0; i < len; i++) {
                songCursor.moveToPosition(i);
                ids[i] = cursor.getLong(musicIdColumnIndex);
            }
        }
        return ids;
    }

    /**
     * Moves songCursor to the row index and reads its music_id. It returns -1 when the list or
     * adapter is missing or the column is absent, so every caller treats a negative result as "no
     * song". songCursor must be non-null whenever the adapter exists.
     */
    private long getMusicIdAt(int position) {
        long id = -1;
        if ((songList != null) && (adapter != null)) {
            songCursor.moveToPosition(position);
            try {
                int idcolumnindex = songCursor.getColumnIndexOrThrow("music_id");
                id = songCursor.getLong(idcolumnindex);
            } catch (IllegalArgumentException ex) {

            }
        }
        return id;
    }

    private void hideMenu() {
        if (adapter != null) {
            if (adapter.isMenuShowing()) {
                adapter.hideMenu();
            }
        }
    }

    /**
     * Only songs with a non-negative id are queued.
     */
    final void addSongToQueue(int position) {
        long id = getMusicIdAt(position);
        if (id >= 0) {
            LocalMusicHelper manager = new LocalMusicHelper(context);
            manager.addToQueue(id);
        }
    }

    /**
     * Marks the play source, builds the filtered id list, sends the check_player broadcast, and
     * then starts playback at the index of this row within the filtered list.
     */
    final void playFromPosition(int position, boolean play) {
        MusicPlayService.playSource = "llp";
        long id = getMusicIdAt(position);
        if (id < 0 || songCursor == null || songCursor.getCount() == 0) {
            return;
        }
        long[] list = loadTrackIds(songCursor, playlistName);
        // A null list (missing columns) and an empty list both end in the toast.
        if (null != list && list.length != 0) {

        } else {
            AppUtils.showToast(context, "播放列表为空");
            return;
        }
        Intent i = new Intent("com.ixderex.mp3.check_player");
        context.sendBroadcast(i);

        // Maps the cursor position to its place in the filtered list by subtracting every
        // negative-id row before it. For example, with ids [5, -1, 8, 9] and position 3, one
        // negative precedes it, so the index is 2 and the queue [5, 8, 9] starts at 9. Each check
        // moves songCursor.
        int index = position;
        for (int j = 0; j < position; j++) {
            if (getMusicIdAt(j) < 0) {
                index--;
            }
        }
        PlayQueueManager.play(context, list, index, play);
        hideMenu();
        if (songList != null) {
            songList.invalidateViews();
        }
    }

    /**
     * The new cursor goes to the adapter and into songCursor. The empty/list layout is switched
     * only when it is not null.
     */
    public final void onQueryComplete(Cursor newSongCursor) {
        // When the adapter is gone, for example after onDestroy, the result is ignored.
        if (adapter != null) {
            adapter.changeCursor(newSongCursor);
            songCursor = newSongCursor;
            if (songCursor != null) {
                LogUtil.log(TAG, "+++onQueryComplete,cursor count:" + (newSongCursor != null ? newSongCursor.getCount() : 0));
                // A zero-count cursor switches to the empty layout with its add button and hides
                // the right title button and the divider line. Any other cursor restores the list.
                if ((newSongCursor == null) || (newSongCursor.getCount() == 0)) {
                    listLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyAddButton.setVisibility(View.VISIBLE);
                    emptyText.setText(resources.getString(R.string.playlist_empty));
                    rightButton.setVisibility(View.INVISIBLE);
                    verticalLine.setVisibility(View.INVISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    verticalLine.setVisibility(View.VISIBLE);
                }
                // Runs after the layout choice, so a storage or syncing message replaces the
                // layout just chosen.
                checkStorageState();
                songCountText.setText(resources.getString(R.string.songs_count, songCursor.getCount()));
            }
        }
    }

    /**
     * If there are no rows, or the empty layout is showing, it starts a new query whose result
     * arrives through onQueryComplete. Otherwise it only restores the list layout, if songList
     * itself is GONE, and updates the count. Visible rows are redrawn in both cases when data
     * exists.
     */
    final void refreshList() {
        if ((songCursor != null) && (songList != null)) {
            songList.invalidateViews();
        }
        if ((songCursor == null)
                || (songCursor.getCount() == 0)
                || ((emptyLayout != null) && (emptyLayout.getVisibility() == View.VISIBLE))) {
            LogUtil.log(TAG, "++++refreshLocalList,11111");
            if (adapter != null) {
                queryLocalSongs(adapter.getQueryHandler());
            }
        } else {
            LogUtil.log(TAG, "++++refreshLocalList,2222");
            if ((songList != null) && (songList.getVisibility() == View.GONE)) {
                emptyLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                verticalLine.setVisibility(View.VISIBLE);
            }
            songCountText.setText(resources.getString(R.string.songs_count, songCursor.getCount()));
        }
    }

    @Override
    public final void onStorageChanged(boolean sdmounted) {
        if (sdmounted) {
            refreshList();
        } else {
            emptyText.setText("很抱歉，SDCARD已移除");
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyAddButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true for mounted, mounted read-only and checking states, and in those states may
     * switch to the syncing screen. Removed, bad-removal and unmounted states show the "removed"
     * text, and every other state shows the "unavailable" text. Both failure paths hide the add
     * button.
     */
    private boolean checkStorageState() {
        boolean sdpresent = false;
        String status = Environment.getExternalStorageState();
        LogUtil.log(TAG, "+++showErrorInfo,status:" + status);
        if (!status.equals(Environment.MEDIA_MOUNTED) && !status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)
                && !status.equals(Environment.MEDIA_CHECKING)) {
            if (status.equals(Environment.MEDIA_REMOVED) || status.equals(Environment.MEDIA_BAD_REMOVAL)
                    || status.equals(Environment.MEDIA_UNMOUNTED)) {
                emptyText.setText("很抱歉，SDCARD已移除");
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyAddButton.setVisibility(View.GONE);
            } else {
                emptyText.setText("很抱歉，SDCARD不可用");
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyAddButton.setVisibility(View.GONE);
            }
        } else {
            new LocalMusicHelper(context);
            if (LocalMusicHelper.isSyncing()) {
                setSyncing(true);
            }
            sdpresent = true;
        }
        return sdpresent;
    }

    /**
     * True only when the service is bound, its current audio id equals id and it is playing. A
     * RemoteException yields false.
     */
    public final boolean isCurrentlyPlaying(long id) {
        boolean currentPlaying = false;
        if (playerService != null) {
            try {
                long playingId = playerService.getAudioId();
                boolean playing = playerService.isPlaying();
                currentPlaying = playingId == id && playing;
            } catch (RemoteException ex) {

            }
        }
        return currentPlaying;
    }

    /**
     * Repeat mode 3 is set before playback starts from row 0. Any exception is caught and printed,
     * and this includes calling before onServiceConnected has set playerService, so nothing plays
     * in that case.
     */
    protected final void playAll() {
        StatisticsManager.getInstance(context).logEvent("sf");
        MusicPlayService.playSource = "llp";
        try {
            playerService.setRepeatMode(3);
            playFromPosition(0, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long selectedId = -1;

    /**
     * Remembers the id and stores it with the playlist name through playlistDao, then redraws the
     * rows. Positions with a negative id are ignored.
     */
    final void selectTrack(int position) {
        long id = getMusicIdAt(position);
        if (id >= 0) {
            selectedId = id;
            playlistDao.markSelected(context, selectedId, playlistName);
            songList.invalidateViews();
        }
    }

    /**
     * The syncing screen keeps the empty add button visible. Clearing it shows the list layout
     * whatever the cursor holds.
     */
    public final void setSyncing(boolean syncing) {
        if (syncing) {
            emptyText.setText("请稍等,正在同步本地数据");
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyAddButton.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText("");
            listLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same lookup as isCurrentlyPlaying, but it checks the repeat flag instead of the playing
     * state.
     */
    public final boolean isRepeatingTrack(long id) {
        boolean repeatingTrack = false;
        if (playerService != null) {
            try {
                long playingId = playerService.getAudioId();
                boolean repeating = playerService.isRepeating();
                repeatingTrack = playingId == id && repeating;
            } catch (RemoteException ex) {

            }
        }
        return repeatingTrack;
    }

    final void goBack() {
        getFragmentManager().popBackStackImmediate();
    }

    /**
     * After removing the song from the store, it starts a new query, and the list refreshes when
     * that result reaches onQueryComplete.
     */
    final void removeFromPlaylist(int position) {
        long id = getMusicIdAt(position);
        if (id >= 0) {
            playlistDao.removeFromPlaylist(id, playlistId);
            if (songList != null) {
                songList.invalidateViews();
            }
            queryLocalSongs(adapter.getQueryHandler());
            AppUtils.showToastRes(context, R.string.remove_from_playlist);
        }
    }

    /**
     * Opens the editor at level 1 with the id under "playlist". The add buttons use level 2 and
     * "playlist_id".
     */
    final void openEditor() {
        Intent intent = new Intent();
        intent.setClass(context, EditActivity.class);
        intent.putExtra("local_edit_level", 1);
        intent.putExtra("edit_from", 1);
        intent.putExtra("playlist", playlistId);
        intent.putExtra("playlist_name", playlistName);
        this.startActivity(intent);
    }

    /**
     * The projection has to include music_id, title and artist, because loadTrackIds and
     * getMusicIdAt throw or bail out without them. Callers here ignore the returned cursor.
     */
    public final Cursor queryLocalSongs(AsyncQueryHandler asyncQueryHandler) {
        projection = new String[] { "_id", "title", "title_key", "duration", "artist", "album", "_size",
                "data_from", "is_played", "play_order", "music_id" };
        return playlistDao.queryPlaylistSongs(asyncQueryHandler, projection, playlistId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On first creation songCursor is still null, so the adapter starts empty and the query
        // fills it. A recreated activity rebinds the existing adapter without a new query.
        if (adapter == null) {
            adapter = new LocalSongAdapter2(context, this,
                    R.layout.ui_layout_local_playlist_item, songCursor,
                    new String[] {}, new int[] {}, queryListener);
            bindAdapter(adapter);
            queryLocalSongs(adapter.getQueryHandler());
            songList.setDivider(context.getResources().getDrawable(R.drawable.line_list_cross));
        } else {
            bindAdapter(adapter);
        }
        int titleBgColor = context.getResources().getColor(R.color.color_window_bg);
        listFrame.setBackgroundColor(titleBgColor);

        mainTitleView.setBackgroundResource(R.drawable.general_title_bg);
        ColorStateList headerTitleCsl = context.getResources().getColorStateList(R.color.textcolor_grid_item);
        titleView.setTextColor(0xFFFFFFFF);
        headerTitle.setTextColor(headerTitleCsl);
    }

    /**
     * All three add buttons open the editor at level 2 with the ids now in the list. The header
     * bar starts playAll.
     */
    @Override
    public void onClick(View v) {
        if ((v == bottomAddButton) || (v == addSongButton) || (v == emptyAddButton)) {
            // This can be null when music_id is missing, and that null is passed as the extra.
            long[] ids = readMusicIds(songCursor);
            Intent intent = new Intent();
            intent.setClass(context, EditActivity.class);
            intent.putExtra("local_edit_level", 2);
            intent.putExtra("playlist_name", playlistName);
            intent.putExtra("playlist_id", playlistId);
            intent.putExtra("select_ids", ids);
            this.startActivity(intent);
        } else if (v == headerBar) {
            playAll();
        }
    }

    /**
     * context must be set before the service bind and the store that use it. playlistDao has to
     * exist before onActivityCreated runs the first query.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        context = getActivity();

        AppSettings.sync(TingApplication.getInstance());
        ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The connection callbacks come back to this fragment. playerService stays null until
        // onServiceConnected runs.
        playbackController = AppUtils.bindToService((Activity) context, this);

        playlistDao = new MediaScanner(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.layout_playlist_songs, null);
        mainTitleView = fragmentView.findViewById(R.id.main_local_music_title);
        titleView = (TextView) fragmentView.findViewById(R.id.title_bar_title);

        resources = getResources();
        // arguments was read in onCreate, which runs before this method.
        playlistName = arguments.getString("playlist_name");
        playlistId = arguments.getLong("playlist_id", 0);

        titleView.setText(playlistName);
        leftButton = (ImageButton) fragmentView.findViewById(R.id.title_bar_left);
        leftButton.setOnClickListener(new LocalListLeftClickListener(this));
        rightButton = (ImageButton) fragmentView.findViewById(R.id.title_bar_right);
        verticalLine = fragmentView.findViewById(R.id.vertical_line);
        rightButton.setVisibility(View.VISIBLE);
        verticalLine.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new LocalListRightClickListener(this));

        songList = (ListView) fragmentView.findViewById(R.id.playlist_list_songs);
        songList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        songList.setCacheColorHint(0);
        songList.setTextFilterEnabled(false);
        songList.setFooterDividersEnabled(true);
        songList.setOnScrollListener(this);

        headerBar = LayoutInflater.from(context).inflate(R.layout.local_header_bar, null);
        headerTitle = (TextView) headerBar.findViewById(R.id.header_bar_title);

        listFrame = (ViewGroup) fragmentView.findViewById(R.id.list_frame);
        listLayout = (LinearLayout) fragmentView.findViewById(R.id.local_list_layout);
        bottomBar = LayoutInflater.from(context).inflate(R.layout.local_bottom_bar_2, null);
        songCountText = (TextView) bottomBar.findViewById(R.id.bottom_bar_title);
        bottomAddButton = (Button) bottomBar.findViewById(R.id.bottom_bar_add);
        bottomAddButton.setOnClickListener(this);

        // The header and footer are added here, before onActivityCreated calls setAdapter, which
        // is the order older ListView versions require.
        songList.addHeaderView(headerBar);
        songList.addFooterView(bottomBar);
        songList.setOnItemClickListener(itemClickListener);

        emptyLayout = (LinearLayout) fragmentView.findViewById(R.id.empty_layout);
        emptyAddButton = (Button) fragmentView.findViewById(R.id.playlist_add_song_empty);
        emptyAddButton.setOnClickListener(this);
        emptyText = (TextView) fragmentView.findViewById(R.id.playlist_list_empty);

        addSongButton = (Button) fragmentView.findViewById(R.id.playlist_add_song);
        addSongButton.setOnClickListener(this);

        return fragmentView;
    }

    /**
     * Cancels pending query token 0 and detaches the cursor before closing songCursor. It then
     * unbinds the service and closes the store, nulling references so that late callbacks find
     * nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("LocalPlaylistSongsActivity", "++++onDestroy()");
        AppSettings.sync(TingApplication.getInstance());
        if (adapter != null) {
            AsyncQueryHandler handler = adapter.getQueryHandler();
            if (handler != null) {
                handler.cancelOperation(0);
            }
            adapter.changeCursor(null);
            adapter = null;
        }
        bindAdapter(null);
        if (songCursor != null) {
            songCursor.close();
            songCursor = null;
        }
        AppUtils.unbindFromService(playbackController);
        playerService = null;
        context = null;
        playbackController = null;

        if (playlistDao != null) {
            playlistDao.close();
            playlistDao = null;
        }
        resources = null;
    }

    /**
     * Undoes exactly what onResume registered. Nulling the receiver makes the next onResume create
     * a fresh one.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((UIMain) getActivity()).unregisterPlayServiceListener(uiListener);
        if (renameReceiver != null) {
            context.unregisterReceiver(renameReceiver);
            renameReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((UIMain) getActivity()).registerPlayServiceListener(uiListener);
        // The list refreshes only when storage is usable. Otherwise checkStorageState has already
        // shown the error text.
        if (checkStorageState()) {
            refreshList();
        }
        if (renameReceiver == null) {
            renameReceiver = new RenameReceiver(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("rename");
        context.registerReceiver(renameReceiver, filter);
        hideMenu();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Any state other than 0, which is idle, closes an open row menu.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtil.log(TAG, "++onScrollStateChanged,state:" + scrollState);
        if (scrollState != 0) {
            hideMenu();
            LogUtil.log(TAG, "++onScrollStateChanged,not show menu:");
        }
    }

    /**
     * playerService stays set until onDestroy, because onServiceDisconnected leaves it unchanged.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        playerService = PlayServiceStub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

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

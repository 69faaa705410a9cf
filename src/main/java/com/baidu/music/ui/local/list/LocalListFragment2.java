/*
 * Shows one local playlist's songs with the loader framework instead of a hand-run query. onCreate
 * reads the playlist name and id from the arguments, and onActivityCreated creates an empty
 * LocalTrackAdapter and starts loader 15 with PlaylistLoaderCallbacks, which onDestroyView
 * destroys. The static helpers give those callbacks a selection that drops rows with empty titles,
 * no sort order, and the empty-state view. The add buttons open the editor with the music ids now
 * in the adapter's cursor.
 */
package com.baidu.music.ui.local.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.data.LocalMusicHelper;
import com.baidu.music.ui.local.BaseLocalFragment;
import com.baidu.music.ui.local.EditActivity;
import com.baidu.music.ui.local.adapter.LocalTrackAdapter;
import com.ixderex.mp3.qianqian.android.R;

public class LocalListFragment2 extends BaseLocalFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    Context context;
    private long playlistId;
    private Bundle arguments;
    private String playlistName = "";
    private View mainTitleView;
    private TextView titleView;
    Resources resources;
    private ImageButton leftButton;
    ImageButton rightButton;
    private TextView headerTitle;
    private View headerBar;
    private Button bottomAddButton;
    private Button addSongButton;
    private View bottomBar;
    TextView bottomTitle;
    private ViewGroup listFrame;
    TextView emptyText;
    public ListView songList;

    private static final long[] EMPTY_IDS = new long[0];

    /**
     * Created with no cursor in onActivityCreated. The loader supplies rows later.
     */
    LocalTrackAdapter cursorAdapter;

    /**
     * Same columns that LocalListFragment queries, including music_id, which readMusicIds needs.
     */
    final static String[] PROJECTION = new String[] { "_id", "title", "title_key", "duration", "artist", "album",
            "_size", "data_from", "is_played", "play_order", "music_id" };

    /**
     * The fragment argument is not used. The clause always drops rows whose title is empty.
     */
    static String getSelection(LocalListFragment2 fragment) {
        return new StringBuilder().append("title != ''").toString();
    }

    /**
     * Null lets the data source apply its default order.
     */
    static String getSortOrder(LocalListFragment2 fragment) {
        return null;
    }

    /**
     * Hides the list, shows the empty-playlist text and hides the right title button.
     */
    static void showEmptyView(LocalListFragment2 fragment) {
        fragment.songList.setVisibility(View.GONE);
        fragment.emptyText.setVisibility(View.VISIBLE);
        fragment.emptyText.setText(fragment.resources.getString(R.string.playlist_empty));
        fragment.rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cursorAdapter = new LocalTrackAdapter(context, null, true);
        // Loader id 15 must match the id that onDestroyView destroys.
        getLoaderManager().initLoader(15, null, new PlaylistLoaderCallbacks(this, playlistId));
        songList.setDivider(context.getResources().getDrawable(R.drawable.line_list_cross));
        int titleBgColor = context.getResources().getColor(R.color.color_window_bg);
        listFrame.setBackgroundColor(titleBgColor);

        mainTitleView.setBackgroundResource(R.drawable.general_title_bg);
        ColorStateList headerTitleCsl = context.getResources().getColorStateList(R.color.textcolor_grid_item);
        titleView.setTextColor(0xFFFFFFFF);
        headerTitle.setTextColor(headerTitleCsl);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreate runs after this and replaces the value with the activity itself, so the
        // application context only covers the span between the two calls.
        context = activity.getApplicationContext();
        new LocalMusicHelper(context);
    }

    @Override
    public void onClick(View v) {
        // There is no empty-layout add button here. Both buttons send level 2 with the current
        // ids, which are null if music_id is missing.
        if ((v == bottomAddButton) || (v == addSongButton)) {
            long[] ids = readMusicIds(cursorAdapter.getCursor());
            Intent intent = new Intent();
            intent.setClass(context, EditActivity.class);
            intent.putExtra("local_edit_level", 2);
            intent.putExtra("playlist_name", playlistName);
            intent.putExtra("playlist_id", playlistId);
            intent.putExtra("select_ids", ids);
            this.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        // The keys match the ones LocalListFragment.newInstance writes; the id defaults to 0.
        playlistName = arguments.getString("playlist_name");
        playlistId = arguments.getLong("playlist_id", 0);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.layout_playlist_songs, null);
        mainTitleView = fragmentView.findViewById(R.id.main_local_music_title);
        titleView = (TextView) fragmentView.findViewById(R.id.title_bar_title);

        resources = getResources();
        titleView.setText(playlistName);
        leftButton = (ImageButton) fragmentView.findViewById(R.id.title_bar_left);
        leftButton.setOnClickListener(new LocalList2LeftClickListener(this));
        rightButton = (ImageButton) fragmentView.findViewById(R.id.title_bar_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new LocalList2RightClickListener(this));

        songList = (ListView) fragmentView.findViewById(R.id.playlist_list_songs);
        songList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        songList.setCacheColorHint(0);
        songList.setTextFilterEnabled(false);
        songList.setFooterDividersEnabled(true);
        songList.setOnScrollListener(this);

        headerBar = LayoutInflater.from(context).inflate(R.layout.local_header_bar, null);
        headerTitle = (TextView) headerBar.findViewById(R.id.header_bar_title);

        listFrame = (ViewGroup) fragmentView.findViewById(R.id.list_frame);

        bottomBar = LayoutInflater.from(context).inflate(R.layout.local_bottom_bar_2, null);
        bottomTitle = (TextView) bottomBar.findViewById(R.id.bottom_bar_title);
        bottomAddButton = (Button) bottomBar.findViewById(R.id.bottom_bar_add);
        bottomAddButton.setOnClickListener(this);

        songList.addHeaderView(headerBar);
        songList.addFooterView(bottomBar);

        emptyText = (TextView) fragmentView.findViewById(R.id.playlist_list_empty);

        addSongButton = (Button) fragmentView.findViewById(R.id.playlist_add_song);
        addSongButton.setOnClickListener(this);
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        // The loader is destroyed before the view is torn down, so its callbacks cannot reach
        // views that no longer exist.
        getLoaderManager().destroyLoader(15);
        super.onDestroyView();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A row menu is closed on any scroll state other than idle.
        if (scrollState != 0 && cursorAdapter != null && cursorAdapter.isMenuShowing()) {
            cursorAdapter.hideMenu();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Storage changes are ignored here.
     */
    @Override
    public final void onStorageChanged(boolean sdcardState) {
    }

    final void goBack() {
        getFragmentManager().popBackStackImmediate();
    }

    /**
     * Returns every row's music_id in order, EMPTY_IDS for a null or empty cursor, and null when
     * the column is missing. It positions the adapter's cursor but reads from cursor; onClick
     * passes the adapter's cursor, so both are the same.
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
                cursorAdapter.getCursor().moveToPosition(i);
                ids[i] = cursor.getLong(musicIdColumnIndex);
            }
        }
        return ids;
    }

    /**
     * Same editor launch as LocalListFragment: level 1, with the id under "playlist".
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
}

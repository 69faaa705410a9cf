/*
 * Shows the new-songs list under a fixed title, with a play-all header and a bottom bar that shows
 * the song count. onCreate gets the loader through the application context, and onCreateView
 * builds the views. onStart requests 50 songs unless songs are already held, in which case it only
 * reattaches the adapter. The loader answers through onSongsLoaded, which appends to songs,
 * creates or notifies the adapter and updates the count, or shows the notification text when
 * nothing is available. The songs list is shared by the adapter and playAll.
 */
package com.baidu.music.ui.online;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.loader.NewSongsListener;
import com.baidu.music.loader.NewSongsLoader;
import com.baidu.music.manager.CancelableRequest;
import com.baidu.music.playback.PlayQueueManager;
import com.baidu.music.ui.online.adapter.NewSongsAdapter;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.model.RadioTrack;

import java.util.ArrayList;
import java.util.List;

public class OnlineNewSongsFragment extends BaseOnlineFragment implements NewSongsListener {

    private Context context3;

    private NewSongsLoader songLoader;

    private ListView listView;

    private TextView emptyText;

    private TextView footerText;

    private TextView titleView;

    private ImageButton backButton, rightButton;

    /**
     * Holds every loaded song; onDestroy clears it, so the adapter and playAll then see an empty
     * list.
     */
    ArrayList<RadioTrack> songs = new ArrayList<RadioTrack>();

    private View headerView, footerView;

    private NewSongsAdapter adapter;

    private int offset = 0;

    private CancelableRequest requestHandle;

    /**
     * Plays the whole list with the same fixed name as both the list title and the source tag, and
     * does nothing when no songs are held.
     */
    static void playAll(OnlineNewSongsFragment fragment) {
        if (fragment.songs != null && fragment.songs.size() != 0) {
            PlayQueueManager.playList(fragment.context, fragment.songs, "新歌速递", "新歌速递");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context3 = TingApplication.getAppContext();

        this.songLoader = NewSongsLoader.getInstance(context3);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View top = inflater.inflate(R.layout.online_new_songs_list, null);

        headerView = inflater.inflate(R.layout.ui_online_header_bar, null);
        // Tapping the header row goes to NewSongsHeaderClickListener.
        headerView.setOnClickListener(new NewSongsHeaderClickListener(this));

        TextView headerTitle = (TextView) headerView.findViewById(R.id.header_bar_title);
        headerTitle.getPaint().setFakeBoldText(true);
        
        top.findViewById(R.id.title_bar);
        this.titleView = (TextView) top.findViewById(R.id.title_bar_title);

        this.titleView.setText("新歌速递");

        backButton = (ImageButton) top.findViewById(R.id.title_bar_left);
        backButton.setOnClickListener(new NewSongsBackClickListener(this));
        rightButton = (ImageButton) top.findViewById(R.id.title_bar_right);
        rightButton.setVisibility(View.INVISIBLE);

        emptyText = (TextView) top.findViewById(R.id.notification);

        listView = (ListView) top.findViewById(R.id.list);
        listView.requestFocus();

        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
        footerView = LayoutInflater.from(context).inflate(
                R.layout.online_bottom_bar, null);
        footerText = (TextView) footerView.findViewById(R.id.bottom_bar_title);

        // Header and footer are added before the adapter exists, which older ListView versions
        // require.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        return top;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelRequest();
        songLoader = null;
        if (songs != null) {
            songs.clear();
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Reattaches the kept adapter to the new ListView when songs survived; otherwise it shows
        // the spinner and requests the first page.
        if (adapter != null && songs != null && !songs.isEmpty()) {
            listView.setAdapter(adapter);
        } else {
            showLoading();
            if (this.songLoader == null) {
                this.songLoader = NewSongsLoader.getInstance(context3);
            }
            // Any earlier request is cancelled so that only one onSongsLoaded callback is pending.
            if (this.requestHandle != null) {
                this.requestHandle.cancel();
            }

            this.requestHandle = this.songLoader.requestNewSongs(offset, 50, this);
        }
    }

    @Override
    public final void onSongsLoaded(List<RadioTrack> ls) {
        // Hide the loading icon since we received the list of new songs
        hideLoading();

        // The empty text appears only when this load brought nothing and no songs were held
        // before; an empty second load with 50 songs already held keeps the list visible.
        boolean shouldShowEmptyText = true;

        if (ls != null && ls.size() > 0) {
            // We've got songs so don't show the 'Empty' text.
            shouldShowEmptyText = false;
            // Append the new songs to the current list.
            songs.addAll(ls);
            // Create the adapter from the list of songs

            if (adapter == null) {
                adapter = new NewSongsAdapter(context,
                        R.layout.online_new_songs_list_item, 0, songs, this);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Unlike the chart page, this count is not capped and shows the full list size.
            footerText.setText(context.getString(R.string.songs_count, songs.size()));
        }

        if (shouldShowEmptyText && (songs == null || songs.isEmpty())) {
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void cancelRequest() {
        if (requestHandle != null) {
            requestHandle.cancel();
            requestHandle = null;
        }

    }

    @Override
    public final void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

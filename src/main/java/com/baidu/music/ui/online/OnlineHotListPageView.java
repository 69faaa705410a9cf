/*
 * Shows one song chart as a list inside a pager page, filled either from songs the caller already
 * holds or from HotListLoader in pages of COLUMN_COUNT. The constructor builds the views, then
 * calls appendSongs directly or calls requestPage, whose result comes back through onPageLoaded.
 * onPageLoaded feeds appendSongs, retries while the list is still empty, and otherwise posts the
 * loaded batch to the owner's Handler. The songs list is shared by the adapter, playAll and
 * showSongMenu, and position selects the chart title and source tag that all of them use. onScroll
 * records the first visible row so that getScrollPosition can report it.
 */
package com.baidu.music.ui.online;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.music.loader.HotListLoader;
import com.baidu.music.loader.PageLoadListener;
import com.baidu.music.log.LogUtil;
import com.baidu.music.manager.CancelableRequest;
import com.baidu.music.playback.PlayQueueManager;
import com.baidu.music.ui.UIMain;
import com.baidu.music.ui.online.adapter.HotListAdapter;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.model.RadioTrack;

import java.util.ArrayList;
import java.util.List;

public class OnlineHotListPageView extends LinearLayout implements AbsListView.OnScrollListener, PageLoadListener {

    public static long sLastRequestTime;

    private HotListLoader loader;

    private BaseAdapter adapter;

    /**
     * Page size requested from the loader and also the most songs appendSongs keeps from one
     * batch.
     */
    private final int COLUMN_COUNT = 50;

    private String requestKey;

    private Handler handler;

    /**
     * List backing HotListAdapter; appendSongs replaces its contents on each batch instead of
     * adding to them.
     */
    ArrayList<RadioTrack> songs;

    ListView listView;

    /**
     * Chart index; 0 to 4 pick a named chart in getChartTitle and getChartSource, and it is sent
     * as arg1 of the handler message.
     */
    int position;

    private ImageView loadingView;

    private TextView emptyView;

    /**
     * Load budget shared by two places: requestPage decrements it, and onPageLoaded decrements it
     * again in its retry test. Starting from 3, the first request leaves 2, an empty reply tests 2
     * > 0 (leaving 1) and requests again (leaving 0), and a second empty reply tests 0 > 0 and
     * shows the empty text, so two requests go out in total.
     */
    private int retryCount = 3;

    private View footerView;

    private ProgressBar footerProgress;

    private TextView footerText, bottomTitle;

    /**
     * Page number sent to requestHotList; appendSongs increments it for every non-null batch.
     */
    private int pageIndex = 0;

    private OnlineHotListFragment fragment;

    private LayoutInflater inflater;

    Context context;

    private View headerView;

    private ArrayList<RadioTrack> initialSongs;

    /**
     * Handle of the in-flight loader request; it is cancelled before a new request and by
     * cancelRequest.
     */
    private CancelableRequest pendingRequest;

    /**
     * List position restored by setSelection after songs arrive, applied only while it is inside
     * the song count.
     */
    private int initialScrollPosition;

    private Resources resources;

    private View bottomBar;

    /**
     * The fragment argument must be an OnlineHotListFragment, or the cast below throws, and the
     * chart helpers and adapter depend on it. The two-argument constructor only initialises the
     * LinearLayout, so every field is set here.
     */
    public OnlineHotListPageView(Activity parent, Fragment fragment, Handler handler,
            ArrayList<RadioTrack> songs, int position, int scrollPosition,
            String requestKey) {
        this(parent, null);
        this.context = parent;
        this.fragment = (OnlineHotListFragment) fragment;
        this.resources = this.fragment.getResources();
        this.position = position;
        this.initialScrollPosition = scrollPosition;
        LogUtil.log("OnlineHotListPageView", "constructor : " + this.position
                + " mScrollPosition : " + this.initialScrollPosition);
        this.loader = HotListLoader.getInstance(context);
        this.requestKey = requestKey;

        this.initialSongs = songs;
        this.handler = handler;
        this.inflater = LayoutInflater.from(parent);
        // Attaching to this view makes the layout's children our own children, which is what lets
        // the findViewById calls below find them.
        this.inflater.inflate(R.layout.hot_list_view, this, true);
        emptyView = (TextView) findViewById(R.id.ting_plaza_list_empty);
        this.headerView = inflater.inflate(R.layout.ui_online_header_bar, null);
        TextView headerTitle = (TextView) headerView
                .findViewById(R.id.header_bar_title);
        headerTitle.getPaint().setFakeBoldText(true);
        
        listView = (ListView) findViewById(R.id.ting_plaza_list);
        
        loadingView = (ImageView) findViewById(R.id.loading_flower);
        // loading view
        loadingView.setVisibility(View.VISIBLE);
        Animation i = AnimationUtils.loadAnimation(getContext(),
                R.anim.loading_dialog_round);
        loadingView.startAnimation(i);

        listView.requestFocus();
        listView.setCacheColorHint(0);
        listView.setTextFilterEnabled(false);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(this);
        // The header goes in before any adapter is set, because older ListView versions reject
        // addHeaderView after setAdapter.
        listView.addHeaderView(headerView);
        listView.setFooterDividersEnabled(true);
        headerView.setOnClickListener(new HotListHeaderClickListener(this));
        bottomBar = LayoutInflater.from(context).inflate(R.layout.online_bottom_bar, null);
        bottomTitle = (TextView) bottomBar.findViewById(R.id.bottom_bar_title);
        footerView = LayoutInflater.from(context).inflate(
                R.layout.tingplaza_more_foot, null);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.tingplaza_foot_circular);
        footerText = (TextView) footerView.findViewById(R.id.tingplaza_foot_text);
        footerText.setText("更多");
        footerView = LayoutInflater.from(context).inflate(
                R.layout.tingplaza_more_foot, null);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.tingplaza_foot_circular);
        footerText = (TextView) footerView.findViewById(R.id.tingplaza_foot_text);
        footerText.setText("更多");

        // Songs from the caller skip the network entirely; without them the first page is
        // requested now.
        if (initialSongs != null) {
            appendSongs(initialSongs);
        } else {
            requestPage();
        }

    }

    public OnlineHotListPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final private AdapterView.OnItemClickListener itemClickListener = new HotListItemClickListener(
            this);
    ArrayList<RadioTrack> displayedSongs;

    /**
     * Tags every incoming track with the chart source, moves pageIndex on, and makes songs hold at
     * most the first COLUMN_COUNT tracks of this batch. For example, an 80-track batch keeps
     * tracks 0 to 49. It then hides the spinner when songs is non-empty, adds the bottom bar once,
     * updates the count, and either creates the adapter or notifies it.
     */
    private void appendSongs(List<RadioTrack> displayedSongs2) {
        if (null == displayedSongs2) {
            return;
        }

        if (null != displayedSongs2) {
            for (RadioTrack song : displayedSongs2) {
                song.mFrom = getChartSource(position);
            }
            // If we have displayedSongs to add then increment the offset of
            // the next request
            pageIndex++;
            // Later batches clear and refill the same list object that was given to
            // HotListAdapter, so a change notification is enough to refresh the rows.
            if (songs == null) {
               
                // Display the first COLUMN_COUNT displayedSongs maximum
                if (displayedSongs2.size() > COLUMN_COUNT) {
                    final List<RadioTrack> tmp2 = new ArrayList<RadioTrack>();
                    for (int i = 0; i < COLUMN_COUNT; ++i) {
                        tmp2.add(displayedSongs2.get(i));
                    }
                    displayedSongs2 = tmp2;
                }
                this.songs = new ArrayList<RadioTrack>();
                this.songs.addAll(displayedSongs2);

            } else {
                this.songs.clear();
                // Display the first COLUMN_COUNT displayedSongs maximum
                if (displayedSongs2.size() > COLUMN_COUNT) {
                    final List<RadioTrack> tmp2 = new ArrayList<RadioTrack>();
                    for (int i = 0; i < COLUMN_COUNT; ++i) {
                        tmp2.add(displayedSongs2.get(i));
                    }
                    displayedSongs2 = tmp2;
                }
                this.songs.addAll(displayedSongs2);
            }

            if (this.songs != null && !this.songs.isEmpty()) {
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            
            // The header is not counted as a footer, so this adds the bottom bar only on the first
            // batch.
            if(listView.getFooterViewsCount() <= 0){
                listView.addFooterView(bottomBar);
            }
            
            // The count shown is capped at 50; with 30 songs the text shows 30.
            bottomTitle.setText(resources.getString(R.string.songs_count, songs.size() > 50 ? 50 : songs.size()));
            
            if (adapter == null) {
                this.adapter = new HotListAdapter(context,
                        fragment, R.layout.hot_list_item, 0, this.songs, true, getChartTitle(position), getChartSource(position));
                listView.setAdapter(this.adapter);
            } else {
                this.adapter.notifyDataSetChanged();
            }

            // A stored position of 60 with 50 songs is ignored rather than selecting past the end.
            if(initialScrollPosition > 0 && initialScrollPosition < songs.size()){
                this.listView.setSelection(initialScrollPosition);
            }
        }

    }

    /**
     * Maps position to the display title; negative and unknown positions both fall back to the
     * first chart's title.
     */
    static String getChartTitle(int position) {
        String title;
        if(position < 0){
            return "新歌榜";
        }
        switch (position) {
            case 0:
                title = "新歌榜";
                break;
            case 1:
                title = "热歌榜";
                break;
            case 2:
                title = "billboard";
                break;
            case 3:
                title = "hito中文榜";
                break;
            case 4:
                title = "KTV热歌榜";
                break;
            default:
                title = "新歌榜";
                break;
        }
        return title;
    }

    /**
     * Tag stored in each track's mFrom and handed to the play queue. A negative position returns
     * the first chart's name, while other unknown positions get a separate fallback string.
     */
    static String getChartSource(int position) {
        String title;
        if(position < 0){
            return "新歌榜";
        }
        switch (position) {
            case 0:
                title = "新歌榜";
                break;
            case 1:
                title = "热歌榜";
                break;
            case 2:
                title = "billboard";
                break;
            case 3:
                title = "hito";
                break;
            case 4:
                title = "ktv";
                break;
            default:
                title = "其它";
                break;
        }
        return title;
    }

    private void requestPage() {
        if (this.loader == null) {
            this.loader = HotListLoader.getInstance(context);
        }

        // Just remember the fact that a request has been send and decrement
        // the number of retry we have left.
        retryCount--;
        // Cancelling the earlier request keeps at most one loader callback pending for this page.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        pendingRequest = loader.requestHotList(requestKey, pageIndex, COLUMN_COUNT, this);

    }

    /**
     * The view's context has to be a UIMain activity for this cast to succeed.
     */
    static void openPlayingView(OnlineHotListPageView view) {
        if (view.context != null) {
            ((UIMain) view.context).showPlayingView();
        }
    }

    static void playAll(OnlineHotListPageView view) {
        PlayQueueManager.playList(view.context, view.songs, getChartTitle(view.position),
                getChartSource(view.position));
    }

    public final void refreshList() {
        LogUtil.log("OnlineHotListPageView", "mPosition : " + this.position + "refreshList...");
        if (listView != null) {
            listView.invalidateViews();
        }
    }

    /**
     * Rebuilds displayedSongs from at most the first 50 songs, stamps each with this page's chart
     * source, then plays the one at the given index. The parameter shadows the field, so
     * this.position is used for the chart. With 50 songs, index 49 passes the test (49 + 1 <= 50)
     * and index 50 plays nothing.
     */
    public final void showSongMenu(int position, String listSource) {
        if (displayedSongs == null) {
            displayedSongs = new ArrayList<RadioTrack>();
        }
        displayedSongs.clear();
        int size = songs.size() > COLUMN_COUNT ? COLUMN_COUNT : songs.size();
        RadioTrack song = null;
        for(int i = 0; i < size; i++){
            song = songs.get(i);
            song.mFrom = getChartSource(this.position);
            displayedSongs.add(song);
        }
        if (displayedSongs == null || position + 1 <= displayedSongs.size()) {
            PlayQueueManager.playSong(context, displayedSongs.get(position),
                    listSource, getChartSource(this.position));
        }
    }

    @Override
    public final void onPageLoaded(int row, List<RadioTrack> ret) {
        if (null != ret) {
            appendSongs(ret);
        }

        // This covers both a null reply and an empty batch, since either one leaves songs null or
        // empty.
        if (songs == null || songs.isEmpty()) {
            // Either a problem occured while querying the server or the list of
            // new releases is actually empty.
            if (retryCount-- > 0) {
                this.emptyView.setVisibility(View.GONE);
                this.listView.setVisibility(View.GONE);
                this.loadingView.setVisibility(View.VISIBLE);

                // Send a request to the network to fill the list of new
                // releases.

                requestPage();
            } else {
                // We tried at least 3 times to load the list but the loading
                // failed or the list is really empty. Just tell the user that
                // the list is empty.
                this.emptyView.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
                this.loadingView.clearAnimation();
                this.loadingView.setVisibility(View.GONE);
            }
        } else {
            // The owner receives what 0, arg1 set to the chart position and obj set to the loaded
            // batch; a null batch sends nothing.
            if(ret != null && handler != null){
                Message msg = handler.obtainMessage(0, position, 0, ret);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * The flag is not consulted: it always hides the footer progress and sets the loading text,
     * and only when the footer views exist.
     */
    public final void setLoading(boolean b) {

        if (footerProgress != null) {
            footerProgress.setIndeterminate(false);
            footerProgress.setVisibility(View.GONE);
            footerText.setText("载入中，请稍候...");
        }
    }

    /**
     * Stops any pending load and removes the spinner, so a page that is torn down mid-load does
     * not keep animating.
     */
    public final void cancelRequest() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        if (loadingView != null) {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * First visible ListView position, with the header counted as row 0, which is the same
     * numbering setSelection expects for initialScrollPosition.
     */
    private int scrollPosition;

    public final int getScrollPosition() {
        return scrollPosition;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        this.scrollPosition = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll movement closes the adapter's item menu. A missing or different adapter
        // throws, and the catch only prints that exception.
        if (scrollState != SCROLL_STATE_IDLE) {
            LogUtil.log("OnlineHotListPageView", "++onScrollStateChanged,not show menu:");
            HotListAdapter adapter = null;
            try {
                adapter = (HotListAdapter) this.adapter;
                adapter.hideMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

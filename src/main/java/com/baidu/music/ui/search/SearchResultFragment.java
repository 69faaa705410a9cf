/*
 * Shows the results of a text or voice song search in a list, with a header that reports the total
 * hit count and a footer that either offers more results or shows a song count. A search starts
 * from the fragment arguments in onViewCreated, from logLifecycle, or from a voice result, and
 * always goes through search(), which resets paging to offset 0 and page size 30 and sends the
 * query to SearchManager. The response comes back through onSearchResult, then handleResult, and
 * then showSearchResults and the two footer helpers. Paging state, the query and the result rows
 * are kept in fields, so a re-created view can redraw the last results without a new request. A
 * native engine is loaded in the static block, set up and opened in onCreateView, and closed in
 * onDestroy.
 */
package com.baidu.music.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.thinkit.libtmfe.test.JNI;

import com.baidu.net.NetworkUtils;
import com.baidu.text.StringUtils;
import com.baidu.music.voice.engine.MfeEngineFactory;
import com.baidu.music.request.SearchManager;
import com.baidu.music.request.SearchResultListener;
import com.baidu.music.manager.CancelableRequest;
import com.baidu.music.player.PlayQueueManager;
import com.baidu.music.preference.AppSettings;
import com.baidu.music.log.LogUtil;
import com.baidu.music.ui.UIMain;
import com.baidu.music.ui.navigation.MusicNavigator;
import com.baidu.music.ui.search.adapter.SearchResultAdapter;
import com.baidu.music.ui.search.listener.HintItemListener;
import com.baidu.music.ui.search.listener.InputListener;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.statistics.StatisticsManager;
import com.ixderex.mp3.qianqian.android.model.RadioTrack;
import com.ixderex.mp3.qianqian.android.utils.AppUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtil;
import com.ixderex.mp3.qianqian.android.widget.SearchHintAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * The fragment is its own click, touch, scroll and search-result listener. The item-click, back,
 * load-more, history and hint listeners are separate classes that are given this instance.
 */
public class SearchResultFragment extends BaseSearchFragment implements OnClickListener, OnTouchListener, OnScrollListener, SearchResultListener {
    private TextView mTitleBarTitle;
    private ImageButton mTitleLeftButton, mTitleRightButton;

    private TextView mSearchBarEdit;
    private TextView mSuggestionView;

    private ImageButton mVoiceButton;

    private BaseAdapter mResultAdapter;
    private SearchHintAdapter mHintAdapter;

    private LinearLayout mHintLayout;
    protected ListView mHistoryList;

    private View mFooterView;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;
    
    private View bottomBar;
    private TextView bottomBarTitle;

    private TextView mEmptyView;
    private TextView noResultView;
    private View footBottom;
    /**
     * Total hit count from the first page of a response. handleResult passes it to setSelection
     * before capping this field at 500, so the header still shows the uncapped number.
     */
    private int totalCount = 0;
    private View mSearchHeadView;
    
    private ViewGroup resultContainer;
	/**
     * Current offset for loading next page.
     */
    int offset = 0;

    /**
     * Page size when loading next page.
     */
    int pageSize = 0;

    /**
     * Rows behind the result adapter. showSearchResults replaces the list, and later pages are
     * appended to it. Once it is non-null, onViewCreated redraws from it instead of searching
     * again.
     */
    ArrayList<RadioTrack> mResultItems;

    /**
     * The pending request. startSearch cancels it before a new one is issued, and cancelRequest
     * cancels it and clears it.
     */
    private CancelableRequest searchHandle;

    private boolean isVoiceSearch = false;
    /**
     * Query of the current search. It is copied into the track returned by getListener so the
     * search bar text can be restored, and it is passed to the result adapter.
     */
    private String queryText = "";
    /**
     * Voice recognition candidates. The first one is shown in the suggestion view, and the whole
     * list feeds the hint list. setVoiceMode reads this list without a null check, so every place
     * that replaces it keeps it non-null.
     */
    private ArrayList<String> mHintWords = new ArrayList<String>();

    Context ctx;
    UIMain mainActivity;

    private final OnItemClickListener mOnItemClickListener = new SearchResultItemClickListener(this);

    private ArrayList<String> mHistoryWords = new ArrayList<String>();

    private HintItemListener mHintItemListener = new ResultHintItemListener(this);

    InputListener mInputListener = new SearchBarInputListener(this);

    Handler mHandler = new SearchResultHandler(this);

    JNI mfeEngine;

    static {
        // Runs once when the class is initialized, before any fragment instance exists or any
        // engine call is made.
        System.loadLibrary("tmfe30");
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// ctx and mainActivity are the same host object. The cast fails with ClassCastException if
		// the host is not a UIMain.
		ctx = activity;
		mainActivity = (UIMain) activity;
		ctx.getResources();
    }
    
    /**
     * Packs the query, the voice flag and the hint list into the arguments. onCreate keeps the
     * bundle, and onViewCreated reads it back under the same keys to start the first search.
     */
    public static SearchResultFragment newInstance(String searchKey, boolean isVoiceSearch, ArrayList<String> list) {
    	SearchResultFragment instance = new SearchResultFragment();
    	Bundle bundle = new Bundle();
        bundle.putString("search_filter", searchKey);
        bundle.putBoolean("is_voice_search", isVoiceSearch);
        bundle.putStringArrayList("search_list", list);
        instance.setArguments(bundle);
    	return instance;
    }

    /**
     * A null list means no results: the no-result view is shown and the base state is reset to
     * zeros. Otherwise the rows are copied into a new mResultItems, the header text is built, the
     * header is attached, a new adapter is installed, and a footer is chosen. The header count
     * comes from getSelection, which handleResult sets before calling this method.
     */
    private void showSearchResults(List<RadioTrack> list) {
        if (isVoiceSearch) {
            setVoiceMode(true);
        } else {
        	// In text mode, the search bar is refilled with the track name stored through
        	// setListener. An empty name leaves the current text in place.
        	RadioTrack searchInfo = getListener();
            if (null != searchInfo) {
                if (!StringUtils.isEmpty(searchInfo.mTrackName)) {
                    mSearchBarEdit.setText(searchInfo.mTrackName);
                }
            }
            setVoiceMode(false);
        }
        if (list == null) {
            noResultView.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.GONE);
            mResultList.setVisibility(View.GONE);
            setType(0);
            setIndex(0);
            setSelection(0);
        } else {
            resultContainer.setVisibility(View.GONE);
            noResultView.setVisibility(View.GONE);
            mResultList.setVisibility(View.VISIBLE);
            mResultItems = new ArrayList<RadioTrack>();
            mResultItems.addAll(list);
            TextView textView = (TextView) mSearchHeadView.findViewById(R.id.tingplaza_head_search);
            int mTotalCount = getSelection();
            int textSize = (int) textView.getTextSize();
            // A total of zero or less shows the apology text in the header instead of a count.
            if (mTotalCount <= 0) {
                textView.setText("抱歉，没有找到您想要的");
            } else {
                StringBuilder format = new StringBuilder();
                format.append("找到相关结果");
                format.append(" ");
                // hs and he bracket only the digits. For a total of 120, the prefix plus space is
                // 7 characters, so hs is 7 and he is 10, and only "120" gets the coloured span.
                int hs = format.length();
                format.append(mTotalCount);
                int he = format.length();
                format.append(" 条");
                LogUtil.d("+++search set title ,mTotalCount:" + mTotalCount + ",hs:" + hs
                        + ",he:" + he);
                SpannableStringBuilder style = new SpannableStringBuilder(format.toString());
                // The span reuses the view's own pixel text size, so only the colour of the count
                // changes.
                style.setSpan(new TextAppearanceSpan("", Typeface.NORMAL,
                        textSize, ColorStateList.valueOf(0xff279ce7), null), hs, he,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(style);
            }
            // The header is added only once. Adding it again on a later call would duplicate it,
            // so later calls just make it visible.
            if(mResultList.getHeaderViewsCount()<=0){
                mResultList.addHeaderView(mSearchHeadView, null, false);
            }else{
                mSearchHeadView.setVisibility(View.VISIBLE);
            }
            setType(0);
            // The base state is set to 0 and 30 here. For the first page, handleResult sets the
            // same values from offset and pageSize, which search() has just reset to 0 and 30.
            setIndex(30);
            mResultAdapter = new SearchResultAdapter(ctx, this, R.layout.ui_search_result_list,
                    0, mResultItems, mResultList,queryText,mHintItemListener);
            mResultList.setAdapter(mResultAdapter);

            // getType() was just set to 0, so the count decides the footer. For example, a total
            // of 25 shows the song-count footer, while 120 shows the load-more footer and falls
            // through to set its text.
            if (getType() == 0) {
                int selection = getSelection();
                if (selection <= 0 || selection < 30) {
                	showSongCountFooter();
                	return;
                }
                showLoadMoreFooter();
            } else {
                if (getSelection() <= getType() * 30 + getIndex()) {
                	showSongCountFooter();
                	return;
                }
            }
            mFooterText.setText("更多");
        }
    }

    /**
     * isPageTwo is true only when onViewCreated redraws rows that were kept; network responses
     * pass false. An empty list at offset 0 shows the no-result state, and at a later offset it
     * only changes the footer text. A first page stores the total, and later pages are appended.
     */
    private void handleResult(List<RadioTrack> list, int total, boolean isPageTwo) {

        if (list == null || list.size() <= 0) {
            // An offset of 0 means this was the first page of a search.
            if (offset == 0) {
            	RadioTrack searchInfo = getListener();
                if (null != searchInfo) {
                    searchInfo.mTrackName = queryText;
                }
                showSearchResults((List<RadioTrack>) null);
                mEmptyView.setText("很抱歉，没有找到您想要的");
            } else {
                mFooterText.setText("没有更多结果.");
                setLoading(false);
            }
        } else {
        	if (isPageTwo) {
                // oldSize is the number of kept rows. The load-more footer stays while the total
                // is at least 30 and more than the rows shown; for example, 60 kept rows out of
                // 500 keeps load more.
                int oldSize = list.size();
                showSearchResults(list);
                // showSearchResults has just overwritten the base state with 0 and 30, so it is
                // restored here from the current offset and pageSize.
                setType(offset);
                setIndex(pageSize);
                if (totalCount > 0 && totalCount >= 30 && oldSize < totalCount) {
                	showLoadMoreFooter();
                	mFooterText.setText("更多");
                }else{
                	showSongCountFooter();
                }
           } else {
                if (offset == 0) {
                    this.totalCount = total;
                    // The copy is passed on, and showSearchResults copies it again into
                    // mResultItems.
                    List<RadioTrack> list1 = new ArrayList<RadioTrack>();
                    list1.addAll(list);
                    // The uncapped total goes into setSelection before the cap below. A total of
                    // 1200 still appears in the header, while totalCount becomes 500.
                    setSelection(totalCount);
                    setType(offset);
                    setIndex(pageSize);

                    RadioTrack searchInfo = getListener();
                    if (null != searchInfo) {
                        searchInfo.mTrackName = queryText;
                    }
                    // The track is stored back through setListener even when getListener returned
                    // null.
                    setListener(searchInfo);
                    showSearchResults(list1);
                    if(totalCount>500){
                        totalCount = 500;
                    } 
                    // Fewer than 30 hits, for example 12, fit on one page, so the song-count
                    // footer is shown instead of load more.
                    if (totalCount <= 0 || totalCount < 30) {
                        showSongCountFooter();
                        return;
                    }
                    showLoadMoreFooter();
                } else {
                    // For a later page, the rows are appended to the existing list and the current
                    // adapter is notified, instead of a new adapter being built.
                    mResultItems.addAll(list);
                    mResultAdapter.notifyDataSetChanged();
                    setLoading(false);
                    setType(offset);
                    setIndex(pageSize);
                    // When the stored total does not exceed the value derived from the base state,
                    // the song count is shown; otherwise the load-more text is restored below.
                    if (getSelection() <= getType() * 30 + getIndex()) {
                    	showSongCountFooter();
                    	return;
                    }
                }
                mFooterText.setText("更多");
            }
        }

    }

    /**
     * Only one request stays pending. Its result reaches onSearchResult because this fragment is
     * passed as the listener.
     */
    private void startSearch(String query) {
        if (searchHandle != null) {
            searchHandle.cancel();
        }
        searchHandle = SearchManager.search(query, offset, pageSize, this);
    }

    private void setSearchText(String result) {
        if (mSearchBarEdit != null) {
            mSearchBarEdit.setText(result);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the search bar and on the voice button reach mInputListener only when a network
        // is available; otherwise a toast is shown.
        if (v == mSearchBarEdit) {
            if (NetworkUtils.isNetworkAvailable(ctx)) {
                if (mInputListener != null)
                    mInputListener.onTextClick(mSearchBarEdit.getText().toString());
            } else {
                AppUtils.showToast(ctx, R.string.voicesearch_online_no_network);
            }
        } else if (v == mVoiceButton) {
            if (NetworkUtils.isNetworkAvailable(ctx)) {
                if (mInputListener != null)
                    mInputListener.onVoiceClick();
            } else {
                AppUtils.showToast(ctx, R.string.voicesearch_online_no_network);
            }
        } else if (v == mSuggestionView) {
            // The suggestion view toggles the hint layout. Opening it builds a fresh adapter over
            // mHintWords in the history list and hides the search bar image.
            if (mHintLayout.getVisibility() == View.GONE) {
                mHintLayout.setVisibility(View.VISIBLE);
                mHintAdapter = new SearchHintAdapter(ctx, R.layout.search_hint_item, mHintWords);
                mHistoryList.setAdapter(mHintAdapter);
                mHintAdapter.notifyDataSetChanged();
                mHistoryList.setVisibility(View.VISIBLE);
                mSearchBarImage.setVisibility(View.GONE);
            } else {
                mHintLayout.setVisibility(View.GONE);
            }
        }

    }
    
    /**
     * The footer is added to the list once and then only shown again. This helper hides the bottom
     * bar and shows the load-more area with its progress bar hidden.
     */
    private void showLoadMoreFooter() {
        if (mResultList.getFooterViewsCount() == 0) {
        	mResultList.addFooterView(mFooterView);
        }else{
            mFooterView.setVisibility(View.VISIBLE);
        }
        bottomBar.setVisibility(View.GONE);
        footBottom.setVisibility(View.VISIBLE);
        mFooterText.setVisibility(View.VISIBLE);
        if (mFooterProgress != null) {
            mFooterProgress.setIndeterminate(false);
            mFooterProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bottom bar with the row count. If any row has a negative mItemId, the count is one
     * lower: for example, 25 rows that include such a row show 24, however many such rows there
     * are.
     */
    private void showSongCountFooter() {
        if (mResultList.getFooterViewsCount() == 0) {
            mResultList.addFooterView(mFooterView);
        }else{
            if(mFooterView!=null){
                mFooterView.setVisibility(View.VISIBLE);
            }
        }
        if (mFooterProgress != null) {
            mFooterProgress.setIndeterminate(false);
            mFooterProgress.setVisibility(View.INVISIBLE);
        }
        if (mFooterView != null) {
            if (bottomBarTitle != null) {
                if (mResultItems != null) {
                    boolean isHaveItem = false;
                    for (int i = 0; i < mResultItems.size(); i++) {
                        if (mResultItems.get(i).mItemId < 0) {
                            isHaveItem = true;
                        }
                    }
                    if(isHaveItem){
                        bottomBarTitle.setText(getResources().getString(
                                R.string.songs_count, mResultItems.size()-1));   
                    }else{
                        bottomBarTitle.setText(getResources().getString(
                                R.string.songs_count, mResultItems.size()));
                    }
                    
                } else {
                    bottomBarTitle.setText(getResources().getString(R.string.songs_count,
                            0));
                }
            }
            if (bottomBar != null) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            if(footBottom!=null){
                footBottom.setVisibility(View.GONE);
            }
            
            
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                break;
            default:
                LogUtil.d("++onScrollStateChanged,not show menu:");
                try {
                    ((SearchResultAdapter) mResultAdapter).hideMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView paramAbsListView, int paramInt1,
            int paramInt2, int paramInt3) {
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        // Returning false leaves the touch event to normal handling.
        return false;
    }

    /**
     * 处理语音识别结果
     */
    public final void handleVoiceResult(ArrayList<String> hintWords, int error) {
        // Only code 1011 is handled; other codes are ignored. The first candidate becomes the
        // query, and the whole list is kept as hints before the query is saved to history and
        // searched in voice mode.
        if (error == 1011) {
            if (hintWords != null && hintWords.size() > 0) {
                String query = hintWords.get(0);
                mHintWords.clear();
                mHintWords.addAll(hintWords);
                if (mHintWords.size() <= 0) {
                    mHintWords.clear();
                }
                if (!StringUtils.isEmpty(query)) {
                    saveSearchHistory(query);
                    setSearchText(query);
                    keyword = query;
                    isVoiceSearch = true;
                    String keyword2 = keyword;
                    boolean isVoiceSearch2 = isVoiceSearch;
                    ArrayList<String> mHintWords2 = mHintWords;
                    search(keyword2, isVoiceSearch2);
                }
            } else {
                ToastUtil.showToast(ctx, "没有识别语音");
            }
        }
    }

    /**
     * For what 1011, msg.obj carries the candidates as a JSONArray, and the first element is the
     * query. The hint list is replaced even if that first element is empty; an empty first element
     * only skips the history entry and the search.
     */
    final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1011:
                JSONArray result = null;
                if (msg.obj != null) {
                    result = (JSONArray) msg.obj;
                }
                if (result != null && result.length() > 0) {
                    String query = result.optString(0);
                    mHintWords.clear();
                    for (int i = 0; i < result.length(); i++) {
                        mHintWords.add(result.optString(i));
                    }
                    if (mHintWords.size() <= 0) {
                        mHintWords.clear();
                    }

                    if (!StringUtils.isEmpty(query)) {

                        saveSearchHistory(query);
                        setSearchText(query);
                        keyword = query;
                        isVoiceSearch = true;
                        String keyword2 = keyword;
                        boolean isVoiceSearch2 = isVoiceSearch;
                        ArrayList<String> mHintWords2 = mHintWords;
                        search(keyword2, isVoiceSearch2);
                    }
                } else {

                    ToastUtil.showToast(ctx, "没有识别语音");
                }
            default:
                break;
        }
    }

    /**
     * Builds the source label passed to the play queue. For example, the query abc gives 搜索'abc',
     * while an empty query leaves just 搜索.
     */
    public final void searchTrack(RadioTrack rt, String query) {
        if (StringUtils.isEmpty(query)) {
            query = "搜索";
        } else {
            query = "搜索'" + query;
            query += "'";
        }
        PlayQueueManager.playTrack(ctx, rt, query, "搜索");
    }

    /**
     * Returns false when there is no network (an error toast is shown) or when the query is empty;
     * callers then show the no-result view. Otherwise it starts a request and returns true.
     */
    public final boolean search(String query, boolean isVoice) {
        boolean result = false;
        if (!NetworkUtils.isNetworkAvailable(ctx)) {
            ToastUtil.showNetworkError(ctx);
        } else if (!StringUtils.isEmpty(query)) {
            hideHintLayout();
            showSearchProgress();
            this.isVoiceSearch = isVoice;
            // Resetting the offset to 0 makes handleResult treat the coming response as a first
            // page.
            offset = 0;
            pageSize = 30;
            this.queryText = query;
            startSearch(queryText);
            if (isVoice) {
                setVoiceMode(true);
            } else {
                // Text searches clear the voice hints so the suggestion view shows nothing stale;
                // a null list is replaced first.
                if (mHintWords == null)
                    mHintWords = new ArrayList<String>();
                mHintWords.clear();
                setVoiceMode(false);
            }
            result = true;
        }
        return result;
    }

    /**
     * The implementation of {@link SearchResultListener } to handle the
     * returned search list.
     */
    @Override
    public final void onSearchResult(int total, List<RadioTrack> data) {
        // Network responses always pass isPageTwo as false, so the offset alone picks between the
        // first-page branch and the append branch.
        hideSearchProgress();
        handleResult(data, total, false);
    }

    @Override
    public final void cancelRequest() {
        // The handle is cleared, so a second call does nothing.
        if (searchHandle != null) {
            searchHandle.cancel();
            searchHandle = null;
        }
    }

    /**
     * Both branches keep the progress bar hidden; only the footer text changes between the loading
     * message and load more. If mFooterProgress is null, the text is left unchanged.
     */
    public final void setLoading(boolean loading) {
        if (loading) {
            if (mFooterProgress != null) {
                mFooterProgress.setIndeterminate(false);
                mFooterProgress.setVisibility(View.GONE);
                mFooterText.setText("载入中，请稍候...");
            }
        } else {
            if (mFooterProgress != null) {
                mFooterProgress.setIndeterminate(false);
                mFooterProgress.setVisibility(View.GONE);
                mFooterText.setText("更多");
            }
        }
    }

    @Override
    public final void notifyDataChanged() {
        super.notifyDataChanged();
        if (mResultList != null) {
        	// After the base notification, the visible rows are redrawn without a new adapter.
        	mResultList.invalidateViews();
        }
    }

    /**
     * Starts a new text search for the given query.
     * 
     * @param topQuery
     */
    public final void logLifecycle(String topQuery) {
        // Mirrors the argument path in onViewCreated, but always runs in text mode. It uses a new
        // track holding the keyword and an empty hint list.
        this.keyword = topQuery;
        this.isVoiceSearch = false;
        // The list is replaced by an empty one, so it is never null even if search() returns
        // false.
        this.mHintWords = new ArrayList<String>();
        RadioTrack searchInfo = new RadioTrack();
        searchInfo.mTrackName = keyword;
        setListener(searchInfo);
        String keyword2 = keyword;
        boolean isVoiceSearch2 = isVoiceSearch;
        ArrayList<String> mHintWords2 = mHintWords;
        if (!search(keyword2, isVoiceSearch2)) {
            noResultView.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public final void goBack() {
        // Leaves the screen through the host activity's back handling.
        getActivity().onBackPressed();
    }

    /**
     * Normalizes the title, loads the stored history, puts the title first, and writes the list
     * back. An existing entry is moved to the front: b in [a,b,c] gives [b,a,c]. A new title is
     * added in front, and once 9 or more entries are stored the last one is dropped, so 9 stored
     * entries plus a new title stay at 9.
     */
    public final void saveSearchHistory(String title) {
        title = AppUtils.formatKeyword(title);
        ArrayList<String> list = new ArrayList<String>();
        mHistoryWords.clear();
        ArrayList<String> tempArray =  AppSettings.getInstance(ctx).getSearchHistory();
        if(null!=tempArray){
            mHistoryWords = tempArray;
        }
        if (mHistoryWords == null) {
            mHistoryWords = new ArrayList<String>();
            mHistoryWords.add(title);
        } else {
            // remove(Object) drops the first equal entry before the title is put in front again.
            if (mHistoryWords.contains(title)) {
                mHistoryWords.remove(title);
                list.add(title);
                int size = mHistoryWords.size();
                for (int i = 0; i < size; i++) {
                    list.add(mHistoryWords.get(i));
                }
                mHistoryWords = list;
            } else {
                String mStringArray[] = (String[]) mHistoryWords
                        .toArray(new String[mHistoryWords.size()]);
                Log.d("AutoSearchBar", "+++before:" + Arrays.toString(mStringArray));
                if (mHistoryWords.size() < 9) {
                    list.add(title);
                    int size = mHistoryWords.size();
                    for (int i = 0; i < size; i++) {
                        list.add(mHistoryWords.get(i));
                    }
                    mHistoryWords = list;
                } else {
                    list.add(title);
                    int size = mHistoryWords.size() - 1;
                    for (int i = 0; i <= size; i++) {
                        if (i != size) {
                            list.add(mHistoryWords.get(i));
                        }
                    }
                    mHistoryWords = list;
                }
                mStringArray = (String[]) mHistoryWords.toArray(new String[mHistoryWords
                        .size()]);
                Log.d("AutoSearchBar", "+++after:" + Arrays.toString(mStringArray));

            }
        }
        // 保存历史
        AppSettings.getInstance(ctx).setSearchHistory(mHistoryWords);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 关闭ＭＦＥ引擎，并销毁实例
        int ret = mfeEngine.mfeClose();
        // A nonzero return code from close or exit is only printed; cancelRequest still runs
        // afterwards.
        if (ret != 0) {
            System.out.println("+++MFE Engine close failed. Error code is " + ret);
        }
        ret = mfeEngine.mfeExit();
        if (ret != 0) {
            System.out.println("+++MFE Engine exit failed. Error code is " + ret);
        }

        cancelRequest();
    }

    /**
     * Opens the artist page with the search label as its source.
     */
    public final void openArtistPage(RadioTrack track) {
        MusicNavigator.openArtist(track, mainActivity, "搜索");
    }
    
    /**
     * Opens the album page with the search label as its source.
     */
    public final void openAlbumPage(RadioTrack track) {
        MusicNavigator.openAlbum(track, mainActivity, "搜索");
    }

    public final void hideHintLayout() {
        mHintLayout.setVisibility(View.GONE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.music.ui.search.BaseSearchFragment#resetMainUi()
     */
    @Override
    protected final void resetMainUi() {
        // ctx is the host activity set in onAttach, cast to UIMain as it is there.
        if (ctx != null) {
            ((UIMain)ctx).resetMainUi();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.music.ui.search.BaseSearchFragment#refreshMainUi()
     */
    @Override
    protected final void refreshMainUi() {
        if (ctx != null) {
        	((UIMain)ctx).refreshMainUi();
        }
    }
    
    /**
     * Voice mode shows the suggestion view, hides the search bar image, and sets the search bar
     * text to a single space. Any exception, such as one raised before the views exist, is caught
     * and printed.
     */
    public final void setVoiceMode(boolean voiceMode) {
        try {
            mSuggestionView.setVisibility(voiceMode ? View.VISIBLE : View.GONE);
            mSearchBarImage.setVisibility(voiceMode ? View.GONE : View.VISIBLE);
            if (!mHintWords.isEmpty()) {
                mSuggestionView.setText(mHintWords.get(0));
            }
            if (voiceMode) {
                    mSearchBarEdit.setText(" ");
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
    
    private ImageView mSearchBarImage;

    private ListView mResultList;

    private StatisticsManager mContentDbCache;

    /**
     * Query handed to search() by the voice and argument paths and by logLifecycle.
     */
    String keyword;

    /**
     * Kept in onCreate and read in onViewCreated to start the first search.
     */
    private Bundle mArguments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mArguments = getArguments();
		TingApplication.getInstance();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ui_layout_search_result_view, null);
        mSearchBarImage = (ImageView) root
                .findViewById(R.id.search_bar_img);
        mEmptyView = (TextView) root.findViewById(R.id.ting_plaza_search_empty);
        noResultView = (TextView) root
                .findViewById(R.id.search_norsword_empty);
        resultContainer = (ViewGroup) root.findViewById(R.id.ting_search_resulst_container);
        // The scroll listener routes scroll state changes to onScrollStateChanged, and the
        // item-click listener receives row taps.
        mResultList = (ListView) root.findViewById(R.id.ting_plaza_search_list);
        mResultList.requestFocus();
        mResultList.setCacheColorHint(0);
        mResultList.setTextFilterEnabled(false);
        mResultList.setFooterDividersEnabled(false);
        mResultList.setOnItemClickListener(mOnItemClickListener);
        mResultList.setOnScrollListener(this);
        mTitleBarTitle = (TextView) root.findViewById(R.id.title_bar_title);
        mTitleBarTitle.setText("搜索结果");
        mTitleLeftButton = (ImageButton) root.findViewById(R.id.title_bar_left);
        mTitleLeftButton.setOnClickListener(new BackClickListener(this));
        mTitleRightButton = (ImageButton) root.findViewById(R.id.title_bar_right);
        mTitleRightButton.setVisibility(View.INVISIBLE);
        mSuggestionView = (TextView) root.findViewById(R.id.search_suggestion);
        mSuggestionView.setOnClickListener(this);
        mSearchBarEdit = (TextView) root.findViewById(R.id.search_bar_et);
        mSearchBarEdit.setOnClickListener(this);
        mVoiceButton = (ImageButton) root.findViewById(R.id.search_voice_btn);
        mVoiceButton.setOnClickListener(this);
        mContentDbCache = StatisticsManager.getInstance(ctx);
        // One footer is built per view creation. It holds both the bottom bar used for the song
        // count and the load-more area, and the footer helpers switch between them.
        mFooterView = LayoutInflater.from(ctx).inflate(R.layout.local_bottom_bar_3, null);
        mFooterView.setVisibility(View.VISIBLE);
        bottomBar = mFooterView.findViewById(R.id.bottom_bar);
        bottomBarTitle = (TextView) mFooterView.findViewById(R.id.bottom_bar_title);
        footBottom = mFooterView.findViewById(R.id.tingplaza_foot_bottom);
        mFooterProgress = (ProgressBar) mFooterView
                .findViewById(R.id.tingplaza_foot_circular);
        mFooterText = (TextView) mFooterView.findViewById(R.id.tingplaza_foot_text);
        mFooterText.setText("查看更多");
        // Taps on the footer text go to the load-more listener, which is given this fragment.
        mFooterText.setOnClickListener(new LoadMoreClickListener(this));
        
        mHintLayout = (LinearLayout) root.findViewById(R.id.search_hint_layout);
        mHintLayout.setVisibility(View.GONE);
        mHistoryList = (ListView) root.findViewById(R.id.search_history_list);
        mHistoryList.setOnItemClickListener(new HistoryItemClickListener2(this));
        // The header view is reused across view creations. It is inflated again only when it still
        // has a parent from an earlier list, because a view can have only one parent.
        if(null==mSearchHeadView || null!=mSearchHeadView.getParent()){
            mSearchHeadView = LayoutInflater.from(ctx).inflate(R.layout.tingplaza_searchinfo_head, null);
        }
        // The engine is created, configured and opened once per fragment instance. It is kept
        // across view re-creation and released in onDestroy, where close runs before exit.
        if (null == mfeEngine) {
            mfeEngine = MfeEngineFactory.getEngine();

            // set MFE params
            mfeEngine.mfeSetParam(8, 4);
            mfeEngine.mfeSetParam(10, 0);
            mfeEngine.mfeSetParam(5, 60);
            mfeEngine.mfeSetParam(3, 14);
            mfeEngine.mfeSetParam(9, 120);

            // init and open MFE engine
            mfeEngine.mfeInit(8000, 0);
            mfeEngine.mfeOpen();
        }
        return root;
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
    	// If rows remain from an earlier view, they are redrawn with isPageTwo set to true and no
    	// request. Otherwise the first search starts from the arguments.
    	if (mResultItems != null) {
    		handleResult(mResultItems, totalCount, true);
    	} else if (mArguments != null) {
            keyword = mArguments.getString("search_filter");
            isVoiceSearch = mArguments.getBoolean("is_voice_search");
            mHintWords = mArguments.getStringArrayList("search_list");
            // The hint list is kept non-null, because setVoiceMode reads it directly.
            if (mHintWords == null)
                mHintWords = new ArrayList<String>();
            RadioTrack searchInfo = new RadioTrack();
            searchInfo.mTrackName = keyword;
            setListener(searchInfo);
            String keyword2 = keyword;
            boolean isVoiceSearch2 = isVoiceSearch;
            ArrayList<String> mHintWords2 = mHintWords;
            // If search() does not start a request, the no-result view is shown and the result
            // container is hidden.
            if (!search(keyword2, isVoiceSearch2)) {
                noResultView.setVisibility(View.VISIBLE);
                resultContainer.setVisibility(View.GONE);
            }
        }
    }
	
	
    
}

/*
 * Builds the online home page: a list of recommended sections whose header is a paged workspace of
 * up to 5 focus images with a page indicator. setupView builds the header with 5 placeholder cards
 * and fills the list from HomeDataProvider's cached recommendations. refreshData requests
 * recommendations until they have loaded once, and requests focus data when it is missing, forced,
 * or more than two hours old. The provider calls back updateWorkspace and mergeDescriptions
 * through HomeDataListener. Page changes load images lazily, and taps on focus cards or list rows
 * check the network before opening a screen through MusicNavigator. releaseView cancels any
 * pending requests.
 */
package com.baidu.music.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.music.common.GlobalFlags;
import com.baidu.music.data.HomeDataListener;
import com.baidu.music.data.HomeDataProvider;
import com.baidu.music.log.LogUtil;
import com.baidu.music.manager.CancelableRequest;
import com.baidu.music.model.FocusItem;
import com.baidu.music.model.FocusResponse;
import com.baidu.music.model.RecommendItem;
import com.baidu.music.model.ResponseValidator;
import com.baidu.music.ui.UIMain;
import com.baidu.music.ui.home.adapter.OnlineHomeAdapter;
import com.baidu.music.ui.navigation.MusicNavigator;
import com.baidu.music.ui.widget.OnlineWorkspace;
import com.baidu.music.ui.widget.WorkspaceListener;
import com.baidu.utils.NetworkUtils;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.model.RadioTrack;
import com.ixderex.mp3.qianqian.android.statistics.StatisticsManager;
import com.ixderex.mp3.qianqian.android.utils.ToastUtil;
import com.ixderex.mp3.qianqian.android.widget.BubbleTextView;
import com.ixderex.mp3.qianqian.android.widget.CellLayout;
import com.ixderex.mp3.qianqian.android.widget.DocIndicator;

import java.util.ArrayList;
import java.util.List;

public class OnlineHomeView extends BaseHomeView implements AdapterView.OnItemClickListener,
	HomeDataListener, WorkspaceListener {
    private Context context;
    
    private OnlineWorkspace workspace;
    private DocIndicator indicator;

    private OnlineHomeAdapter recommendAdapter;

    private LinearLayout workspaceLayout;
    private ListView listView;
    private LayoutInflater inflater;

    /**
     * focusItems holds the latest response list, focusList is a copy used to look up tapped focus
     * cards, and recommendItems is the list that backs the adapter.
     */
    private ArrayList<FocusItem> focusItems;
    private ArrayList<FocusItem> focusList;
    private ArrayList<RecommendItem> recommendItems;

    private CancelableRequest recommendTask;
    private CancelableRequest focusTask;
    /**
     * The loaded flags and the time of the last valid focus update drive refreshData.
     * lastFocusUpdate stays -1 until the first valid focus response arrives.
     */
    private boolean focusLoaded = false;
    private boolean recommendLoaded = false;

    private long lastFocusUpdate = -1;
    private UIMain uiMain;

    public OnlineHomeView(Context context) {
	super(context);
    }

    public OnlineHomeView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public OnlineHomeView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    /**
     * Loads the image for the selected page only. A card whose BubbleTextView already carries an
     * img_tag is treated as rendered and skipped; otherwise the image URL comes from the FocusItem
     * stored as the view's tag.
     */
    @Override
    public final void onPageSelected(int position) {
	indicator.setSelection(position);
	BubbleTextView view = (BubbleTextView) workspace.getCurrentScreen().findViewById(R.id.bubble);

	if (view == null) {
	    LogUtil.d("OnlineHomeView", "BubbleTextView at position " + position + " is null.");
	} else if (view.getTag(R.id.img_tag) != null) {
	    LogUtil.d("OnlineHomeView", "Image on BubbleTextView at position " + position + " is rendered.");
	} else {
	    FocusItem info = (FocusItem) view.getTag();
	    if (info != null) {
		view.setImageUrl(info.mImageUrl);
		view.setTag(info);
	    }
	}
    }

    @Override
    protected final void setupView(Context context) {
	this.context = context;
	// The hosting Context must be a UIMain, because the navigator calls receive it.
	uiMain = (UIMain)context;
	TingApplication.getInstance();
	this.context.getResources();

	inflater = LayoutInflater.from(this.context);
	// The header is inflated without a parent and attached through addHeaderView, so list position
	// 0 is the header and recommendation rows start at position 1.
	workspaceLayout = (LinearLayout) inflater.inflate(
		R.layout.ui_recommend_album, null, false);
	workspaceLayout.setBackgroundResource(R.drawable.general_backplane_album_ash);
	workspace = (OnlineWorkspace) workspaceLayout
		.findViewById(R.id.workspace);
	workspace.setListener(this);
	indicator = (DocIndicator) workspaceLayout.findViewById(R.id.indicator);

	View v = inflater.inflate(R.layout.ui_online_home_widget, this);
	v.findViewById(R.id.online_list_empty);
	listView = (ListView) v.findViewById(R.id.online_home_list);
	listView.addHeaderView(workspaceLayout);
	listView.setHeaderDividersEnabled(false);
	listView.setOnItemClickListener(this);
	int coloar = context.getResources().getColor(R.color.color_window_bg);
	listView.setBackgroundColor(coloar);
	listView.setDivider(getResources().getDrawable(
		R.drawable.line_list_cross));
	// The indicator is set to 5 pages but stays hidden until focus data arrives; until then the
	// workspace shows 5 empty cards.
	indicator.setCount(5);
	indicator.setVisibility(View.GONE);
	for (int i = 0; i < 5; i++) {
	    CellLayout layout = (CellLayout) inflater.inflate(
		    R.layout.application_card, null);
	    workspace.addView(layout);
	}

	// 获取缓存的recommends
	ArrayList<RecommendItem> cachedItems = HomeDataProvider.getCachedRecommendItems();
	if (recommendItems != null) {
	    recommendItems.clear();
	}
	// The adapter gets this same list object, so the in-place edits made by mergeDescriptions
	// appear after notifyDataSetChanged.
	recommendItems = cachedItems;

	recommendAdapter = new OnlineHomeAdapter(this.context,
		R.layout.ui_online_homeview_item, 0, recommendItems);
	listView.setAdapter(recommendAdapter);
    }

    /**
     * An invalid response returns before anything is marked loaded, so the next refreshData asks
     * again. A valid response with no items marks focus as loaded and keeps the current cards.
     */
    @Override
    public final void updateWorkspace(FocusResponse response) {

	if (!ResponseValidator.isValid(response)) {
	    return;
	} else {
	    focusLoaded = true;
	    lastFocusUpdate = System.currentTimeMillis();
	}
	// getFocusItems must return an ArrayList for this cast to succeed.
	focusItems = (ArrayList<FocusItem>) response.getFocusItems();
	if (focusItems == null || focusItems.size() <= 0) {
	    return;
	}

	ArrayList<FocusItem> list = focusItems;
	if (focusList != null) {
	    focusList.clear();
	} else {
	    focusList = new ArrayList<FocusItem>();
	}
	focusList.addAll(list);
	
	boolean needRemove = true;
	if(workspace!=null && needRemove){
		workspace.removeAllViews();
	}
	
	
	LogUtil.d("OnlineHomeView", "updateWorkspace ,needRemove "+needRemove);
	
	if (list == null) {
	    LogUtil.d("OnlineHomeView", "updateWorkspace list is null ");
	    return;
	}
	// The card count is the smaller of 5 and the number of items; for example, 3 items give 3
	// cards and a 3-dot indicator.
	int count = 5;
	if (list.size() < 5) {
	    count = list.size();
	}
	indicator.setCount(count);
	indicator.setVisibility(View.VISIBLE);
	for (int i = 0; i < count; i++) {
	    CellLayout layout = (CellLayout) inflater.inflate(
		    R.layout.ui_application_card, null);
	    BubbleTextView icon = (BubbleTextView) layout
		    .findViewById(R.id.bubble);
	    workspace.addView(layout);
	    FocusItem info = list.get(i);
	    // A null item produces a card with no image and no tag, and tapping it is ignored by
	    // onFocusItemClick.
	    if (info != null) {
		icon.setImageUrl(info.mImageUrl);
		icon.setTag(info);
	    }
	}
    }

    /**
     * An empty or null list leaves recommendLoaded false, so refreshData requests recommendations
     * again. Otherwise each existing item takes the description of the new item with the same mId,
     * and items without a match keep their old description.
     */
    @Override
    public final void mergeDescriptions(List<RecommendItem> list) {

	if (list == null || list.size() <= 0) {
	    return;
	} else {
	    recommendLoaded = true;
	}

	if (list == null || list.size() == 0) {
	    return;
	}

	if (recommendItems == null || recommendItems.size() == 0) {
	    // With nothing in memory, the cached items are loaded before merging; the adapter keeps
	    // the list it was created with.
	    recommendItems = HomeDataProvider.getCachedRecommendItems();
	}
	for (RecommendItem info : recommendItems) {
	    String id = info.mId;
	    for (RecommendItem newInfo : list) {
		if (id.equals(newInfo.mId)) {
		    info.mDes = newInfo.mDes;
		}
	    }
	}
	if (recommendAdapter != null) {
	    recommendAdapter.notifyDataSetChanged();
	} else {
	    recommendAdapter = new OnlineHomeAdapter(context,
		    R.layout.ui_online_homeview_item, 0, recommendItems);
	    listView.setAdapter(recommendAdapter);
	}
    }

    @Override
    protected final void pause() {
	super.pause();
    }

    /**
     * which is the page index of the tapped card. For example, with 3 focus items, which = 3 fails
     * the size check (3 < 4) and the tap is ignored.
     */
    @Override
    public final void onFocusItemClick(int which) {
	Log.d("OnlineHomeView", "@@@@@@@@onClick FocusItemData : " + which);
	if (focusList == null || focusList.size() < which + 1)
	    return;
	FocusItem focusItem = focusList.get(which);
	if (focusItem == null)
	    return;
	if (!NetworkUtils.isNetworkAvailable(context)) {
	        ToastUtil.showNetworkError(context);
	        return;
	    }
	Log.d("OnlineHomeView", "onClick FocusItemData : " + focusItem.toString());
	StatisticsManager.getInstance(context).onEvent("a11");
	RadioTrack track = new RadioTrack();
	track.mFrom = "focus";
	// mType selects the destination: 1 opens an artist, 2 an album and 3 a topic. Any other type
	// does nothing after the statistics event has been logged.
	switch (focusItem.mType) {
	case 1:
	    track.mDataType = -1;
	    track.mOnlineUrl = "http://api.music.example/v1/restserver/ting?from=qianqian&version=2.1.0&method=baidu.ting.artist.getAlbumList&format=json&order=1&tinguid="
	    		+ focusItem.mCode;
	    track.mTrackName = focusItem.mImageDescription;
	    try {
		// mCode is parsed as the artist id; a null or non-numeric code gives -1.
		track.mArtistId = (focusItem.mCode != null ? Long
			.parseLong(focusItem.mCode) : -1);
	    } catch (NumberFormatException e) {
		track.mArtistId = -1;
	    }
	    MusicNavigator.openArtist(track, uiMain, "focus");
	    break;
	case 2:
	    track.mDataType = 0;
	    track.mOnlineUrl = "http://api.music.example/v1/restserver/ting?from=qianqian&version=2.1.0&method=baidu.ting.album.getAlbumInfo&format=json&album_id="
		    + focusItem.mCode;
	    track.mTrackName = focusItem.mImageDescription;
	    track.mAlbumImage = focusItem.mImageUrl;
	    MusicNavigator.openAlbum(track, uiMain, "focus");
	    break;
	case 3:
	    track.mOnlineUrl = "http://api.music.example/v1/restserver/ting?from=qianqian&version=2.1.0&method=baidu.ting.diy.getSongFromOfficalList&format=json&ver=2&code="
		    + focusItem.mCode;
	    track.mTrackName = focusItem.mImageDescription;
	    track.mDataType = 1;
	    track.mSingerImage = focusItem.mImageUrl;

	    // A topic with an empty code but a non-empty link uses the trimmed link, with an XML
	    // format parameter appended, instead of the code-based URL.
	    if (TextUtils.isEmpty(focusItem.mCode) && !TextUtils.isEmpty(focusItem.mLink)) {
		track.mOnlineUrl = focusItem.mLink.trim() + "&format=xml";
	    }
	    LogUtil.d("OnlineHomeView", "FOCUS_IMAGE_TYPE_TOPIC  model : " + track.toString());
	    MusicNavigator.openTopic(track, uiMain, "focus");
	    break;
	default:
	    break;
	}

    }

    @Override
    protected final void resume() {
	super.resume();
    }

    @Override
    protected final void releaseView() {
	if (recommendTask != null) {
	    recommendTask.cancel();
	    recommendTask = null;
	}
	if (focusTask != null) {
	    focusTask.cancel();
	    focusTask = null;
	}
    }

    /**
     * Any in-flight request of the same kind is cancelled before a new one starts. Recommendations
     * are requested only until one merge succeeds. Focus data is requested when it has not loaded
     * yet, when GlobalFlags.forceRefresh is set (the flag is then cleared, so it forces a single
     * refresh), or when more than 7,200,000 ms (two hours) have passed since the last valid
     * update.
     */
    public final void refreshData() {
    	 boolean needRequest = false;
		if (recommendLoaded == false) {
			if (recommendTask != null) {
				recommendTask.cancel();
			}
			recommendTask = HomeDataProvider.requestRecommend(this);
		}
		long currentTime = System.currentTimeMillis();
		// 焦点图数据超过两小时重新请求
		if (focusLoaded == false || GlobalFlags.forceRefresh || 
				(currentTime - lastFocusUpdate > 2*60*60*1000)) {
			needRequest = true;
			if (GlobalFlags.forceRefresh) {
				GlobalFlags.forceRefresh = false;
			}
		}
		if (needRequest) {
			if (focusTask != null) {
				focusTask.cancel();
			}
			focusTask = HomeDataProvider.requestFocus(5, this);
		}
	}

    /**
     * Each position opens a fixed section, whatever the item holds; position 0 (the header) falls
     * to default. Positions at or past the item count plus the header count are ignored; for
     * example, with 6 items and 1 header only positions 1 to 6 reach the switch.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	LogUtil.i("OnlineHomeView", "===============================================");
	if (!NetworkUtils.isNetworkAvailable(context)) {
    	ToastUtil.showNetworkError(context);
    	return;
    }
	if (recommendItems == null || recommendItems.size() == 0) {
	    return;
	}
	if (position >= recommendItems.size() + listView.getHeaderViewsCount()) {
	    return;
	}
	// getItemAtPosition accounts for the header, so info is the row at position - 1 in
	// recommendItems; some cases record a source label on it before navigating.
	RecommendItem info = (RecommendItem) listView.getItemAtPosition(position);
	StatisticsManager statistics = StatisticsManager.getInstance(context);
	switch (position) {
	case 1:
		statistics.onEvent("a0");
		MusicNavigator.openFeatured(uiMain);
		break;
	case 2:
		MusicNavigator.openRankings(uiMain);
		break;
	case 3:
		statistics.onEvent("f");
		info.mFrom ="\u4e13\u9898-ting\u4e3a\u4f60\u7cbe\u9009";
		MusicNavigator.openSpecialTopic(uiMain);
		break;
	case 4:
		statistics.onEvent("c");
		info.mFrom ="\u6b4c\u624b";
		MusicNavigator.openSingers(uiMain);
		break;
	case 5:
		statistics.onEvent("e");
		info.mFrom ="\u4e13\u8f91";
		MusicNavigator.openAlbums(uiMain);
		break;
	case 6:
		statistics.onEvent("d");
		info.mFrom ="\u65b0\u6b4c\u901f\u9012";
	    MusicNavigator.openNewSongs(uiMain);
		break;
	default:
	    break;
	}

    }
}

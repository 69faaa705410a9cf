/*
 * Shows a paged image list of albums, singers or topics, chosen by the integer argument that
 * newInstance stores. onAttach reads that type, onCreate gets the loader, and onCreateView builds
 * the list with its title, an optional search bar and a footer. onStart either reattaches the
 * existing adapter or shows the spinner and calls requestPage. The loader answers through
 * onListLoaded, which appends to items, creates or notifies the adapter and updates the footer.
 * Item clicks reach openDetail, which opens the detail fragment for the current type.
 */
package com.baidu.music.ui.online;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.music.loader.ImageListLoader;
import com.baidu.music.loader.ListLoadListener;
import com.baidu.music.log.LogUtil;
import com.baidu.music.manager.CancelableRequest;
import com.baidu.music.ui.UIMain;
import com.baidu.music.ui.online.adapter.ImageListAdapter;
import com.baidu.music.ui.search.SearchHistoryActivity;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.model.RadioTrack;

import java.util.ArrayList;
import java.util.List;

public class OnlineImageListFragment extends BaseOnlineFragment implements ListLoadListener {

    /**
     * Application context, used only to get the loader; views and adapters use the inherited
     * context.
     */
    private Context context2;

    /**
     * 1 for albums, 2 for singers, 3 for topics. Any other value leaves the title empty, opens
     * nothing and makes requestPage return without loading.
     */
    int listType;

    private ImageButton backButton, rightButton;

    private TextView searchField;

    ListView listView;

    private ImageListLoader songLoader;

    private View footerView, searchBarContainer;

    private BaseAdapter adapter;

    private ProgressBar footerProgress;

    private TextView footerText, titleView;

    private Drawable defaultCover;

    int offset = 0;

    /**
     * Items from every load are appended here, and the adapter is built from this list.
     */
    ArrayList<RadioTrack> items = new ArrayList<RadioTrack>();

    /**
     * Upper bound for the footer: it stays while fewer items than this are held and is removed
     * once this count is reached.
     */
    private int maxItems = 100;

    private CancelableRequest requestHandle;

    /**
     * The type is kept in the arguments bundle under "info", which onAttach reads, so instances
     * have to be created here.
     */
    public static OnlineImageListFragment newInstance(int listType) {
        OnlineImageListFragment f = new OnlineImageListFragment();
        Bundle b = new Bundle();
        b.putInt("info", listType);
        f.setArguments(b);

        return f;
    }

    /**
     * Opens the detail screen matching the list type inside UIMain, passing the tapped item and a
     * fixed title; an unknown type does nothing.
     */
    static void openDetail(OnlineImageListFragment fragment, RadioTrack item) {
        switch (fragment.listType) {
            case 1: {
                OnlineAlbumDetailFragment detail = OnlineAlbumDetailFragment.newInstance(item, "专辑");
                ((UIMain) fragment.getActivity()).showFragment(detail, true, null);
                break;
            }
            case 2: {
                OnlineSingerDetailFragment detail = OnlineSingerDetailFragment.newInstance(item, "歌手");
                ((UIMain) fragment.getActivity()).showFragment(detail, true, null);
                break;
            }
            case 3: {
                OnlineTopicDetailFragment detail = OnlineTopicDetailFragment.newInstance(item,
                        "专题-ting为你精选");
                ((UIMain) fragment.getActivity()).showFragment(detail, true, null);
                break;
            }
            default:
                break;
        }
    }

    private void updateFooter() {
        // With 50 items the footer stays and its text is reset, while with 100 items it is
        // removed; a null list counts as full.
        boolean shouldShowFooterView = items != null && maxItems > items.size();

        if (!shouldShowFooterView) {
            LogUtil.log("OnlineTopicListFragment", "++updateFootview,"
                    + "unShowFooterView!!:");
            if (footerProgress != null) {
                footerProgress.setIndeterminate(false);
                footerProgress.setVisibility(View.INVISIBLE);
            }
            // Checking the footer count keeps a second call from removing a footer that is already
            // gone.
            if (footerView != null && listView.getFooterViewsCount() != 0) {
                listView.removeFooterView(footerView);
            }
        } else {
            footerText.setText("更多");
        }
    }

    final void requestPage() {
        // The loader numbers the list types from 0, the fragment from 1.
        int type;
        switch (listType) {
            case 1:
                type = 0;
                break;
            case 2:
                type = 1;
                break;
            case 3:
                type = 2;
                break;
            default:
                return;
        }

        // onDestroy clears the loader, so it is looked up again if a request follows.
        if (this.songLoader == null) {
            this.songLoader = ImageListLoader
                    .getInstance(context2);
        }

        if (this.requestHandle != null) {
            this.requestHandle.cancel();
        }

        // Asks for 50 entries starting at offset, and the reply arrives in onListLoaded.
        requestHandle = this.songLoader.requestImageList(type, offset, 50, this);
    }

    /**
     * Clears the spinner and resets the footer text first, then appends a non-empty batch and
     * builds the adapter on the first one. A null or empty batch leaves items unchanged and only
     * shows the no-more-results text.
     */
    @Override
    public final void onListLoaded(List<RadioTrack> list) {
        hideLoading();
        setLoading(false);
        if (list != null && list.size() > 0) {
            items.addAll(list);

            if (adapter == null) {
                adapter = new ImageListAdapter(context, R.layout.tingplaza_list_item_1,
                        0, items, defaultCover);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            updateFooter();
        } else {
            footerText.setText("没有更多结果.");
        }
    }

    /**
     * Both branches hide the progress bar, so only the footer text differs between the two states.
     */
    public final void setLoading(boolean b) {

        if (b) {
            if (footerProgress != null) {
                footerProgress.setIndeterminate(false);
                footerProgress.setVisibility(View.GONE);
                footerText.setText("载入中，请稍候...");
            }
        } else {
            if (footerProgress != null) {
                footerProgress.setIndeterminate(false);
                footerProgress.setVisibility(View.GONE);
                footerText.setText("更多");
            }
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

    /**
     * Opens SearchHistoryActivity for a result with request code 2, prefilled with the given key
     * and the singer-suggestion flag; context must be an Activity for this cast.
     */
    public final void logLifecycle(String pre_key) {
        Intent intent = new Intent();
        intent.setClass(context, SearchHistoryActivity.class);
        intent.putExtra("extra_pre_search_key", pre_key);
        intent.putExtra("artist_sug_show", "true");
        ((Activity) context).startActivityForResult(intent, 2);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws a NullPointerException if the fragment was created without arguments, because
        // getArguments then returns null.
        listType = this.getArguments().getInt("info");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context2 = TingApplication.getAppContext();

        this.songLoader = ImageListLoader.getInstance(context2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View top = inflater.inflate(R.layout.tingplaza_list_view, null);
        top.findViewById(R.id.ting_plaza_list_empty);

        listView = (ListView) top.findViewById(R.id.ting_plaza_list);
        listView.requestFocus();
        listView.setTextFilterEnabled(false);
        listView.setOnItemClickListener(itemClickListener);

        View titleView = top.findViewById(R.id.title_bar);
        this.titleView = (TextView) titleView.findViewById(R.id.title_bar_title);
        String title = null;
        switch (listType) {
            case 1:
                title = "专辑";
                break;
            case 2:
                title = "歌手";
                break;
            case 3:
                title = "精选专题";
                break;
            default:
                title = "";
                break;
        }

        this.titleView.setText(title);

        backButton = (ImageButton) titleView.findViewById(R.id.title_bar_left);
        backButton.setOnClickListener(new ImageListBackClickListener(this));
        rightButton = (ImageButton) titleView.findViewById(R.id.title_bar_right);
        rightButton.setVisibility(View.INVISIBLE);

        searchBarContainer = top.findViewById(R.id.search_bar_container);
        // The search bar is made visible only for the singer list.
        if (listType == 2) {
            searchBarContainer.setVisibility(View.VISIBLE);
        }

        searchField = (TextView) top.findViewById(R.id.search_bar_et);
        searchField.setOnClickListener(searchClickListener);

        footerView = LayoutInflater.from(context).inflate(
                R.layout.tingplaza_more_foot, null);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.tingplaza_foot_circular);
        footerText = (TextView) footerView.findViewById(R.id.tingplaza_foot_text);
        footerText.setText("更多");
        // The footer is added before any adapter, since setAdapter is called only later, in
        // onListLoaded or onStart.
        listView.addFooterView(footerView);

        // Placeholder cover handed to the adapter for items without their own image.
        defaultCover = context.getResources().getDrawable(
                R.drawable.default_album_2);
        return top;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelRequest();
        songLoader = null;

    }

    @Override
    public void onStart() {
        super.onStart();

        // On a return with data already held, the adapter is attached to the fresh ListView from
        // onCreateView instead of reloading.
        if (adapter != null && items != null && !items.isEmpty()) {
            listView.setAdapter(adapter);
            updateFooter();
        } else {
            showLoading();
            requestPage();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    final private AdapterView.OnItemClickListener itemClickListener = new ImageListItemClickListener(this);

    final private View.OnClickListener searchClickListener = new ImageListSearchClickListener(this);
}

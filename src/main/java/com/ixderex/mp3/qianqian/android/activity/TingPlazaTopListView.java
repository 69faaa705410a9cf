/*
 * Shows a list of music records grouped by artist name, with an empty-state text in its place when
 * no list is given. setData turns each record into a RowInfo keyed by the record's mId_1 and hands
 * the rows to TitleRowAdapter; the chosen row and item layouts depend on night mode. A click maps
 * the list position back to a record through that id and passes it to the activity. That activity
 * must be set through setTingPlazaActivity before a click gets past the network and empty checks.
 * switchNightMode rebuilds the adapter from the kept mRows, and TopListAdapter is a separate
 * ArrayAdapter that draws one record per row with an icon and track name.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.NetworkHelpers;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;
import com.ixderex.mp3.qianqian.android.utils.ToastUtils;
import com.ixderex.mp3.qianqian.android.widget.CustomGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * 概要：热门推荐的列表和头View
 */
public class TingPlazaTopListView extends BaseLevelView {
    MyLogger mLogger = MyLogger.getLogger("TingPlazaHomePageView");

    ArrayList<BaiduMp3MusicFile> mDatas;
    /**
     * Kept so that switchNightMode can rebuild the adapter with new layouts without regrouping
     * mDatas; it stays null until setData receives a non-null list.
     */
    ArrayList<TitleRowAdapter.RowInfo> mRows;
    Context mContext;
    Resources mRes;
    TingPlazaActivity mTingPlazaActivity;
    TextView mNoItems;
    ListView mListView;
    LayoutInflater mInflater;
    BaseAdapter mAdapter;
    CustomGallery mHeadGallery;
    ImageView mHeadTipsView;
    View mImageHeaderView;

    /**
     * Checks the network first, then that data exists, then resolves the clicked row to its record
     * and forwards it to the activity.
     */
    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            if (NetworkHelpers.isNetworkAvailable(mContext) == false) {
                ToastUtils.showLongToast(mContext, "网络未能成功连接," + "在线功能无法使用");
                return;
            }

            if (mDatas == null || mDatas.size() == 0) {
                return;
            }
            // List positions count header views, but adapter positions do not; with one header,
            // list position 3 becomes adapter position 2.
            int pos = position - mListView.getHeaderViewsCount();
            // The record is found by id rather than by index because setData reorders records by
            // artist, so the adapter position no longer matches the index in mDatas.
            long itemId = mAdapter.getItemId(pos);
            BaiduMp3MusicFile data = null;
            mLogger.d("+++onlistItemClick,TINGPLAZA_LEVEL_TOP_LIST,pos:" + pos + ",itemId:" + itemId);

            // The first record whose mId_1 equals the row id wins, so duplicate ids always resolve
            // to the earliest record in mDatas.
            for (BaiduMp3MusicFile bmmf : mDatas) {
                if (bmmf.mId_1 == itemId) {
                    data = bmmf;
                    break;
                }
            }

            // data stays null when no record matches, for example when getItemId returned -1 for
            // an empty row list, and that null is passed on as is.
            mTingPlazaActivity.onTopItem(data);
        }
    };

    public TingPlazaTopListView(Context context) {
        this(context, null);

    }

    public TingPlazaTopListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mRes = mContext.getResources();

        // Night mode is read before inflating so that the background check below already sees the
        // stored setting.
        PreferencesController pc = PreferencesController.getPreferences(mContext);
        setIsInNightMode(pc.getNightMode());

        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.tingplaza_list_view, this, true);
        mNoItems = (TextView) findViewById(R.id.ting_plaza_list_empty);
        mListView = (ListView) findViewById(R.id.ting_plaza_list);
        mListView.requestFocus();
        // A zero cache colour hint is transparent, so the list background set for night mode is
        // not painted over by the default hint while scrolling.
        mListView.setCacheColorHint(0);
        mListView.setTextFilterEnabled(false);

        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setFooterDividersEnabled(false);

        if (isInNightMode()) {
            int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
            mListView.setBackgroundColor(color);
        }
    }

    public void setTingPlazaActivity(TingPlazaActivity tingPlazaActivity) {
        mTingPlazaActivity = tingPlazaActivity;
    }

    /**
     * A null list shows the empty text and hides the list. A non-null list, even an empty one, goes
     * through the adapter path and shows the list with the empty text hidden.
     */
    public void setData(ArrayList<BaiduMp3MusicFile> bmmfs) {
        if (bmmfs != null) {
            mDatas = bmmfs;
            ArrayList<TitleRowAdapter.RowInfo> rows = new ArrayList<TitleRowAdapter.RowInfo>();

            // 从datas中得到title列表
            // 再利用title列表，将datas进行分类塞入各个row中
            ArrayList<String> titles = new ArrayList<String>();
            // Collects distinct artist names in order of first appearance; a null mArtistName is
            // kept as one entry like any other value.
            for (BaiduMp3MusicFile bmmf : mDatas) {
                String title = bmmf.mArtistName;
                if (!titles.contains(title)) {
                    titles.add(title);
                }
            }

            // Each artist pass scans every record, so the cost grows with artists times records.
            // For artists A, B, A the titles are [A, B] and the rows come out as A's first, A's
            // second, then B's record.
            for (String title : titles) {
                mLogger.d("+++setData,title rowId;" + -1);
                for (BaiduMp3MusicFile bmmf : mDatas) {
                    String artistName = bmmf.mArtistName;
                    // With a null title this call throws, so a record without an artist name stops
                    // setData here.
                    if (title.equals(artistName)) {
                        mLogger.d("+++setData,row rowId;" + bmmf.mId_1);
                        rows.add(new TitleRowAdapter.RowInfo(bmmf.mId_1, bmmf.mIcon, bmmf.mTrackName));
                    }
                }
            }

            // Stored before the adapter is built so a later mode switch reuses exactly these rows.
            mRows = rows;
            // The layout set must match the current mode, because the constructor only sets the
            // list background and the row layouts carry their own colours.
            if (isInNightMode()) {
                mAdapter = new TitleRowAdapter(mContext, R.layout.night_mode_tingplaza_toplist_row_title,
                        R.id.tingplaza_toplist_row_title_icon, R.id.tingplaza_toplist_row_title_text,
                        R.layout.night_mode_tingplaza_toplist_row_item, R.id.tingplaza_toplist_row_item_icon,
                        R.id.tingplaza_toplist_row_item_text, rows);
            } else {
                mAdapter = new TitleRowAdapter(mContext, R.layout.tingplaza_toplist_row_title,
                        R.id.tingplaza_toplist_row_title_icon, R.id.tingplaza_toplist_row_title_text,
                        R.layout.tingplaza_toplist_row_item, R.id.tingplaza_toplist_row_item_icon,
                        R.id.tingplaza_toplist_row_item_text, rows);
            }

            mListView.setAdapter(mAdapter);
            mNoItems.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mNoItems.setText("没有歌曲");
            mNoItems.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void switchNightMode(boolean isNightMode) {
        // A new adapter is built because TitleRowAdapter holds its layout ids as fixed fields;
        // swapping adapters resets the scroll position of the list.
        super.switchNightMode(isNightMode);
        if (isNightMode) {
            // Switch to night mode.
            if (mListView != null) {
                // When setData has not yet received a list, mRows is null and the new adapter
                // reports zero rows.
                mAdapter = new TitleRowAdapter(mContext, R.layout.night_mode_tingplaza_toplist_row_title,
                        R.id.tingplaza_toplist_row_title_icon, R.id.tingplaza_toplist_row_title_text,
                        R.layout.night_mode_tingplaza_toplist_row_item, R.id.tingplaza_toplist_row_item_icon,
                        R.id.tingplaza_toplist_row_item_text, mRows);
                mListView.setAdapter(mAdapter);
                int color = mContext.getResources().getColor(R.color.night_mode_color_window_bg);
                mListView.setBackgroundColor(color);
            }
        } else {
            // Switch to day mode.
            if (mListView != null) {
                mAdapter = new TitleRowAdapter(mContext, R.layout.tingplaza_toplist_row_title,
                        R.id.tingplaza_toplist_row_title_icon, R.id.tingplaza_toplist_row_title_text,
                        R.layout.tingplaza_toplist_row_item, R.id.tingplaza_toplist_row_item_icon,
                        R.id.tingplaza_toplist_row_item_text, mRows);
                mListView.setAdapter(mAdapter);
                int color = mContext.getResources().getColor(R.color.color_window_bg);
                mListView.setBackgroundColor(color);
            }
        }
    }

    /**
     * Draws two kinds of rows from one flat list: a negative row id selects the title layout and
     * ids, any other id the item layout and ids.
     */
    static class TitleRowAdapter extends BaseAdapter {
        private Context mContext;

        private int mTitleLayout;
        private int mTitleIconId;
        private int mTitleTextId;

        private int mRowLayout;
        private int mRowIconId;
        private int mRowTextId;

        private List<RowInfo> mRows;

        private LayoutInflater mInflater;

        public TitleRowAdapter(Context context, int titleRes, int titleIconId, int titleTextId, int rowRes, int iconId,
                int rowTextId, List<RowInfo> rows) {
            mContext = context;

            mTitleLayout = titleRes;
            mTitleIconId = titleIconId;
            mTitleTextId = titleTextId;

            mRowLayout = rowRes;
            mRowIconId = iconId;
            mRowTextId = rowTextId;

            mRows = rows;

            // Fetched once per adapter and reused for every inflated row.
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mRows != null ? mRows.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // For a null or empty list a placeholder with id -1 is returned, so callers get a
            // title-style row instead of an index error.
            return mRows != null && mRows.size() != 0 ? mRows.get(position) : new RowInfo(-1, null, "");
        }

        @Override
        public long getItemId(int position) {
            // Mirrors getItem: -1 when there are no rows, which the click handler then fails to
            // match to any record.
            return mRows != null && mRows.size() != 0 ? mRows.get(position).getRowId() : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getView inflates a fresh view on every call and never reuses convertView, so each
            // scroll step builds new row views.
            RowInfo ri = (RowInfo) getItem(position);
            View view;
            ImageView imageView;
            TextView textView;
            // Negative ids mark title rows; setData passes record ids, so a record whose mId_1 is
            // negative is drawn with the title layout.
            if (ri.getRowId() < 0) {
                view = mInflater.inflate(mTitleLayout, parent, false);

                imageView = (ImageView) view.findViewById(mTitleIconId);
                // The view lookups are null-checked, so a layout without the icon or text id just
                // leaves that part out.
                if (imageView != null) {
                    imageView.setImageDrawable(ri.getIcon());
                }

                textView = (TextView) view.findViewById(mTitleTextId);
                if (textView != null) {
                    textView.setText(ri.getTitle());
                }
            } else {
                view = mInflater.inflate(mRowLayout, parent, false);

                imageView = (ImageView) view.findViewById(mRowIconId);
                if (imageView != null) {
                    imageView.setImageDrawable(ri.getIcon());
                }

                textView = (TextView) view.findViewById(mRowTextId);
                if (textView != null) {
                    textView.setText(ri.getTitle());
                }
            }

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Title rows, with negative ids, are not clickable and do not reach the click
            // listener; item rows with ids of zero or more are.
            return getItemId(position) >= 0;
        }

        /**
         * Holds the id that decides both row kind and click lookup, plus the icon and text shown
         * for the row.
         */
        public static class RowInfo {

            long mRowId;
            Drawable mIcon;
            String mTitle;

            public RowInfo(long id, Drawable icon, String title) {
                mRowId = id;
                mIcon = icon;
                mTitle = title;
            }

            public long getRowId() {
                return mRowId;
            }

            public String getTitle() {
                return mTitle;
            }

            public Drawable getIcon() {
                return mIcon;
            }
        }
    }

    /**
     * Binds one record per row into a single layout, keeping the found views in a holder stored as
     * the view tag.
     */
    static class TopListAdapter extends ArrayAdapter<BaiduMp3MusicFile> {
        public static final String UNKNOWN_STRING = "<unknown>";
        private final static MyLogger logger = MyLogger.getLogger("TopListAdapter");
        private List<BaiduMp3MusicFile> baiduMp3MusicFiles;
        LayoutInflater inflater;
        private Context mContext;
        int mLayoutID;

        int mNowPlayingPos = -1;

        public TopListAdapter(Context context, int resource, int textViewResourceId, List<BaiduMp3MusicFile> objects) {
            super(context, resource, textViewResourceId, objects);
            this.mContext = context;
            this.mLayoutID = resource;
            baiduMp3MusicFiles = objects;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            BaiduMp3MusicFile item = baiduMp3MusicFiles.get(position);

            TingPlazaActivity.ViewHolder holder;
            // Views are built and looked up once; a recycled view brings its holder back through
            // getTag.
            if (convertView == null) {
                convertView = inflater.inflate(mLayoutID, null);

                holder = new TingPlazaActivity.ViewHolder();
                holder.mLine1Text = (TextView) convertView.findViewById(R.id.tp_list_item_3_title);
                holder.mIcon = (ImageView) convertView.findViewById(R.id.tp_list_item_3_icon);
                convertView.setTag(holder);
            } else {
                holder = (TingPlazaActivity.ViewHolder) convertView.getTag();
            }

            // When the record has no icon, the ImageView is left untouched, so a recycled row
            // still shows whatever drawable and visibility it last had.
            if (item.mIcon != null) {
                holder.mIcon.setImageDrawable(item.mIcon);
                holder.mIcon.setVisibility(View.VISIBLE);
            }

            // An empty track name or the literal "<unknown>" is shown as a fixed placeholder text;
            // anything else is shown as given.
            if (StringUtils.isEmpty(item.mTrackName) || UNKNOWN_STRING.equals(item.mTrackName)) {
                holder.mLine1Text.setText("未知数据");
            } else {
                holder.mLine1Text.setText(item.mTrackName);
            }

            return convertView;
        }
    }
}

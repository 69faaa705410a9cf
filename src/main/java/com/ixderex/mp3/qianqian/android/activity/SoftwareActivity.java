/*
 * Shows a fixed list of six recommended apps and, when a row is tapped, opens that app's store
 * page. initViews builds ApplicationModel entries by hand, binds them through
 * OnlineHomepageListAdapter, and routes each click to openAppInMarket using the tapped row's
 * mAddress as the package id. The adapter and the click handler share mAppList, so a row's
 * position is also its index into that list. openAppInMarket tries a market-scheme URI first and
 * falls back to a web URI only if the first launch throws.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;

import java.util.ArrayList;
import java.util.List;

public class SoftwareActivity extends Activity {
    
    ListView mListView;
    /**
     * Holds the entries in display order; the item click handler indexes it by row position, so it
     * must stay the same list the adapter was given.
     */
    ArrayList<ApplicationModel> mAppList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, since Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.software);
        initViews();
    }
    
    private void initViews() {
        ImageButton mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_bar_title)).setText("软件推荐");
        mListView = (ListView) findViewById(R.id.applist);
        // Each entry gets a title, icon and package id; mAddress must be a package id because
        // openAppInMarket appends it to the store lookup query.
        mAppList = new ArrayList<ApplicationModel>();
        ApplicationModel applicationModel = new ApplicationModel();
        applicationModel.mTrackName = "百度文库";
        applicationModel.mIcon = getResources().getDrawable(R.drawable.wenku);
        applicationModel.mAddress="com.baidu.wenku";
        mAppList.add(applicationModel);
        applicationModel = new ApplicationModel();
        applicationModel.mTrackName = "百度百科";
        applicationModel.mAddress = "com.baidu.baike";
        applicationModel.mIcon = getResources().getDrawable(R.drawable.baike);
        mAppList.add(applicationModel);
        applicationModel = new ApplicationModel();
        applicationModel.mTrackName = "百度视频";
        applicationModel.mAddress = "com.baidu.video";
        applicationModel.mIcon = getResources().getDrawable(R.drawable.video);
        mAppList.add(applicationModel);
        applicationModel = new ApplicationModel();
        applicationModel.mTrackName = "百度知道";
        applicationModel.mAddress = "com.baidu.iknow";
        applicationModel.mIcon = getResources().getDrawable(R.drawable.zhidao);
        mAppList.add(applicationModel);
        applicationModel = new ApplicationModel();
        applicationModel.mTrackName = "百度身边";
        applicationModel.mAddress = "com.baidu.shenbian";
        applicationModel.mIcon = getResources().getDrawable(R.drawable.shenbian);
        mAppList.add(applicationModel);
        applicationModel = new ApplicationModel();
        applicationModel.mTrackName = "百度旅游";
        applicationModel.mAddress = "com.baidu.travel";
        applicationModel.mIcon = getResources().getDrawable(R.drawable.travel);
        mAppList.add(applicationModel);
        // Passing 0 as the text view id is harmless here because getView is overridden and never
        // relies on ArrayAdapter's own text binding.
        BaseAdapter adapter = new OnlineHomepageListAdapter(this, R.layout.setting_software, 0,mAppList);
        mListView.setAdapter(adapter);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> av, View v,
                            int position, long id) {
                        // Position maps straight to the list, e.g. tapping the third row (position
                        // 2) opens the third entry's package.
                        openAppInMarket(mAppList.get(position).mAddress, SoftwareActivity.this);
                    }
                });
    }
    
    // 已知包名，直接打开该App的主页面
    public void openAppInMarket(String packageName, Context context) {
        // Nothing is launched when the context is null or the package id is null or empty.
        if (context == null || packageName == null || packageName.length() == 0)
        {
            return;
        }
        boolean isSuccess = true;
        // Two targets are built up front: the market-scheme URI is tried first and the web URI is
        // the fallback.
        String market_url = "market://details?id=" + packageName;
        String http_market_url = "http://market.android.com/details?id=" + packageName;

        try
        {
            // startActivity throws when no installed activity handles the market scheme; the catch
            // turns that into isSuccess = false.
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(market_url));
            context.startActivity(intent);
        } catch (Exception e) {
            isSuccess = false;
        }

        // The fallback runs only when the first launch threw; a failure here is swallowed, so a
        // device with neither handler shows no feedback.
        if (!isSuccess) {
            try
            {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse(http_market_url));
                context.startActivity(intent);

            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Plain data holder; this activity uses the no-argument constructor and assigns the public
     * fields directly.
     */
    class ApplicationModel {
        public Drawable mIcon;
        public String mTrackName;
        public String mAddress;
        public Type mType;

        public ApplicationModel() {
        }

        public ApplicationModel(Drawable iconId, String titleId,String address, Type type) {
            mIcon = iconId;
            mTrackName = titleId;
            mAddress = address;
            mType = type;
        }
    }
    
    enum Type{MARKET,URL};
    
    class OnlineHomepageListAdapter extends ArrayAdapter<ApplicationModel> {

        LayoutInflater inflater;

        private Context mContext;

        int mLayoutID;

        /**
         * The same list passed to the ArrayAdapter superclass; getView reads rows from this
         * reference.
         */
        private List<ApplicationModel> baiduMp3MusicFiles;

        public OnlineHomepageListAdapter(Context context, int resource, int textViewResourceId,List<ApplicationModel> objects) {
            super(context, resource, textViewResourceId, objects);
            mContext = context;
            mLayoutID = resource;
            baiduMp3MusicFiles = objects;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, final View convertView,
                final ViewGroup parent) {
            final ApplicationModel file = baiduMp3MusicFiles.get(position);
            View listItem = null;
            // A row is inflated and given a ViewHolder tag only when there is no recycled view;
            // recycled views already carry their tag, which is what makes the cast below valid.
            if (convertView == null) {
                listItem = inflater.inflate(mLayoutID, null);
                ViewHolder holder = new ViewHolder();
                holder.mIcon = (ImageView) listItem
                        .findViewById(R.id.tp_home_item_icon);
                holder.mLine1Text = (TextView) listItem
                        .findViewById(R.id.tp_home_item_title);
                listItem.setTag(holder);
            } else {
                listItem = convertView;
            }

            // Icon and title are set on every call, new or recycled, so a reused row never keeps
            // the previous entry's data.
            ViewHolder holder1 = (ViewHolder) listItem.getTag();
            holder1.mIcon.setImageDrawable(file.mIcon);
            holder1.mLine1Text.setText(file.mTrackName);
            return listItem;

        }

    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row instead of on each
     * bind.
     */
    class ViewHolder {

        public TextView mLine1Text;

        public ImageView mIcon;
    }
}

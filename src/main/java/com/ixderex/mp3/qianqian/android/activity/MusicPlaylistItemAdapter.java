/*
 * List adapter that draws one row per BaiduMp3MusicFile with its 1-based position, track name,
 * artist name and an indicator for the track MusicUtils reports as playing or paused. Rows are
 * recycled through a ViewHolder stored in the view tag, so the night-mode layout choice only
 * applies to rows inflated after switchNightMode. Missing or UNKNOWN_STRING names are replaced
 * with fixed unknown-song and unknown-artist text.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.util.List;

/**
 * adapter for playlist
 *
 */
public class MusicPlaylistItemAdapter extends BaseAdapter {

    /**
     * Marker for a missing name; this adapter compares it exactly, while the minibar compares it
     * ignoring case.
     */
    public static final String UNKNOWN_STRING = "<unknown>";
    private static final MyLogger mLogger = MyLogger
            .getLogger("MusicPlaylistItemAdapter");

    // each row in the list stores useful information
    private class ViewHolder {
        public ImageView mIndicator;
        public TextView mPos;
        public TextView mText1;
        public TextView mText2;
    }

    private Context mContext;
    LayoutInflater mInflater;
    int mLayoutID;
    int mNowPlayingPos = -1;
    private boolean mNightMode = false;
    private List<BaiduMp3MusicFile> mBaiduMp3MusicFiles;

    public MusicPlaylistItemAdapter(Context context,
            List<BaiduMp3MusicFile> objects) {
        mContext = context;
        mBaiduMp3MusicFiles = objects;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<BaiduMp3MusicFile> list = mBaiduMp3MusicFiles;

        BaiduMp3MusicFile item = list.get(position);
        // init each row view
        ViewHolder holder;
        // Recycled rows skip inflation and reuse their cached child views, so they keep the layout
        // they were created with.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    mNightMode ? R.layout.night_mode_music_playlist_item : R.layout.music_playlist_item,
                    null);
            holder = new ViewHolder();
            holder.mIndicator = (ImageView) convertView
                    .findViewById(R.id.music_playlist_item_indicator);
            holder.mPos = (TextView) convertView
                    .findViewById(R.id.music_playlist_item_pos);
            holder.mText1 = (TextView) convertView.findViewById(R.id.music_playlist_item_text1);
            holder.mText2 = (TextView) convertView.findViewById(R.id.music_playlist_item_text2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position 0 is shown as "1.".
        holder.mPos.setText(String.valueOf(position + 1) + ".");

        if (!StringUtils.isEmpty(item.mTrackName)
                && !UNKNOWN_STRING.equals(item.mTrackName)) {
            holder.mText1.setText(item.mTrackName);
        } else {
            holder.mText1.setText("未知歌曲");
        }

        if (!StringUtils.isEmpty(item.mArtistName)
                && !UNKNOWN_STRING.equals(item.mArtistName)) {
            holder.mText2.setText(item.mArtistName);
        } else {
            holder.mText2.setText("未知歌手");
        }

        // indicate if we are playing this item
        long id = item.mIdInMusicInfo;
        boolean isPlaying = MusicUtils.isPlaying(id);
        // Only ids above 0 can be marked; the indicator replaces the number, and INVISIBLE keeps
        // its space so the row does not shift.
        if (id > 0 && (isPlaying || MusicUtils.isPaused(id))) {
            holder.mIndicator.setVisibility(View.VISIBLE);
            holder.mPos.setVisibility(View.GONE);
        } else {
            holder.mIndicator.setVisibility(View.INVISIBLE);
            holder.mPos.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mBaiduMp3MusicFiles != null) {
            count = mBaiduMp3MusicFiles.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        List<BaiduMp3MusicFile> list = mBaiduMp3MusicFiles;
        BaiduMp3MusicFile item;
        // A null or empty list yields a new empty BaiduMp3MusicFile instead of failing, so
        // getItemId still has an object to read.
        if (list != null && list.size() != 0) {
            item = list.get(position);
        } else {
            item = new BaiduMp3MusicFile();
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        BaiduMp3MusicFile bmmf = (BaiduMp3MusicFile) getItem(position);
        return bmmf.mId_1;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
    
    /**
     * Affects only rows inflated afterwards; the list must be rebuilt for existing rows to change.
     */
    public void switchNightMode(boolean isNightModeOn){    
        mNightMode = isNightModeOn;
    }
}

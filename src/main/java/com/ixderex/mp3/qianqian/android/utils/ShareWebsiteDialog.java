/*
 * Shows a two-item "share" list dialog and routes a tap either to ShareActivity or to a
 * bind-request broadcast. Callers fill the track details with setDate and get the dialog from
 * getAlertDialogInstance, which builds it once and reuses it. On a tap the listener reads the
 * public fields at that moment, so setDate may be called after the dialog exists. The tapped
 * position is used both as the WebsiteManager index and as the "websit_index" extra, so the item
 * order here decides which site is used.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.activity.ItemData;
import com.ixderex.mp3.qianqian.android.activity.MainActivity;
import com.ixderex.mp3.qianqian.android.activity.ShareActivity;
import com.ixderex.mp3.qianqian.android.share.Website;
import com.ixderex.mp3.qianqian.android.share.WebsiteManager;

import java.util.ArrayList;

/**
 * 分享到什么网站中去
 */
public class ShareWebsiteDialog {

    public static String ACTION_REQUIRE_BIND = "com.baidu.music.ACTION_REQUIRE_BIND";

    private Dialog dialog;
    private Context mContext;

    public String audioName = null;
    public String artistName = null;
    public boolean isOnLine = true;
    public boolean isFromList = false;
    public long shareUrl;
    public String albumUrl = null;

    /**
     * Without a network, a toast is shown and the dialog stays open; when
     * Config.DEBUG_FOR_MONKEY_ONLINE_ONLY is true, a tap does nothing.
     */
    private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (!NetworkHelpers.isNetworkAvailable(mContext)) {
                ToastUtils.showLongToast(mContext, "网络未能成功连接,请检查网络连接状况");
            } else if(!Config.DEBUG_FOR_MONKEY_ONLINE_ONLY) {
                Website website = WebsiteManager.getInstance().getWebsite(position);
                // A missing or unauthorized website leads to the bind-request broadcast instead of
                // sharing.
                if (website != null && website.hasAuthorized()) {
                    website.setSelected(true);
                    startShareActivity(position);
                } else {
                    sendRequestBindBroadcast(position);
                }

                // The dialog is closed on both the share path and the bind path.
                dialog.cancel();
            }
        }

        // Sends the same extras as startShareActivity, so a receiver can resume the share once
        // binding is done.
        private void sendRequestBindBroadcast(int position) {
            Intent sinaBind = new Intent(MainActivity.ACTION_REQUIRE_BIND_SINA);
            sinaBind.putExtra(MainActivity.SHARE_AUDIO_NAME, audioName);
            sinaBind.putExtra(MainActivity.SHARE_ARTIST_NAME, artistName);
            sinaBind.putExtra(MainActivity.SHARE_ONLINE, isOnLine);
            sinaBind.putExtra(MainActivity.SHARE_FROM_LIST, isFromList);
            sinaBind.putExtra(MainActivity.SHARE_URL, shareUrl);
            sinaBind.putExtra("websit_index", position);
            sinaBind.putExtra("album_url", albumUrl);
            mContext.sendBroadcast(sinaBind);
        }

        private void startShareActivity(int position) {
            Intent it = new Intent(mContext, ShareActivity.class);
            it.putExtra(MainActivity.SHARE_AUDIO_NAME, audioName);
            it.putExtra(MainActivity.SHARE_ARTIST_NAME, artistName);
            it.putExtra(MainActivity.SHARE_ONLINE, isOnLine);
            it.putExtra(MainActivity.SHARE_FROM_LIST, isFromList);
            it.putExtra(MainActivity.SHARE_URL, shareUrl);
            it.putExtra("websit_index", position);
            it.putExtra("album_url", albumUrl);
            mContext.startActivity(it);
        }
    };

    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.cancel();
        }
    };

    /**
     * Both items get the same mType and differ only in their title string resource.
     */
    private void createDialog() {
        ArrayList<ItemData> arrayList = new ArrayList<ItemData>();
        ItemData itemdata = new ItemData();
        itemdata.mType = 10;
        itemdata.mTitle = mContext.getString(R.string.share_sina_dialog_title);
        arrayList.add(itemdata);

        ItemData itemdata1 = new ItemData();
        itemdata1.mType = 10;
        itemdata1.mTitle = mContext.getString(R.string.share_renren_dialog_title);
        arrayList.add(itemdata1);

        dialog = DialogUtils.getListDialog(mContext, "分享", arrayList, mItemListener, mCancelListener);
    }

    /**
     * The context from the first call is kept; later calls return the same dialog and ignore their
     * argument.
     */
    public Dialog getAlertDialogInstance(Context context) {
        if (dialog == null) {
            mContext = context;
            createDialog();
        }
        return dialog;
    }

    /**
     * Only stores values; nothing is sent until a list item is tapped.
     */
    public void setDate(String audio, String artist, boolean online, boolean isList, long url, String albumImg) {
        audioName = audio;
        artistName = artist;
        isOnLine = online;
        isFromList = isList;
        shareUrl = url;
        albumUrl = albumImg;
    }
}

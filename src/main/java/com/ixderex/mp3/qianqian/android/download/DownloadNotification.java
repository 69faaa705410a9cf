/*
 * Keeps three in-memory lists of downloads (running, completed and failed) and builds one
 * status-bar Notification per list. Each notification uses a RemoteViews layout whose title shows
 * the list's size and whose click sends a broadcast carrying the list's download ids. When a
 * download completes or fails, it is taken out of the running list and the running notification is
 * rebuilt first. The item then goes to the front of the completed or failed list, and that list's
 * notification is rebuilt. NotificationItem sums byte counts for one grouped entry, and the WHERE_
 * strings are SQL selections over the status and visibility columns.
 */
package com.ixderex.mp3.qianqian.android.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;

class DownloadNotification {

    static final String LOGTAG = "DownloadNotification";

    HashMap<String, NotificationItem> mNotifications;

    Context mContext;

    private MyLogger mLogger = MyLogger.getLogger(LOGTAG);

    /**
     * Newest entries sit at index 0 because items are inserted with add(0, ...). The contains
     * checks before each insert keep an item in a list at most once, as judged by equals.
     */
    private ArrayList<DownloadInfo> mCompleteList = new ArrayList<DownloadInfo>();
    private ArrayList<DownloadInfo> mFailList = new ArrayList<DownloadInfo>();
    private ArrayList<DownloadInfo> mRunningList = new ArrayList<DownloadInfo>();

    /**
     * Obtained once in the constructor from the NOTIFICATION_SERVICE system service.
     */
    public
    NotificationManager mNotificationMgr;

    DownloadNotification(Context ctx) {
        mContext = ctx;
        mNotificationMgr =
            (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifications = new HashMap<String, NotificationItem>();
    }

    /**
     * Selects rows whose status lies between 100 and 199 inclusive and whose visibility is null, 0
     * or 1.
     */
    static final String WHERE_RUNNING =
        "(status >= '100') AND " +
              "(status <= '199') AND " +
            "(visibility IS NULL OR " +
                    "visibility == '0' OR " +
                    "visibility == '1')";

    /**
     * Has no upper bound on status, so any row with status 200 or above matches, but only when
     * visibility is exactly 1.
     */
    static final String WHERE_COMPLETED =
        "status >= '200' AND " +
            "visibility == '1'";

    /**
     * These are the same values DownloadNotificationReceiver puts in its "event" extra: 1 for a
     * completed-list click, 2 for a failed-list click and 3 for any other action.
     */
    public final static int NOTIFICATION_COMPLETE = 1;
    public final static int NOTIFICATION_FAIL = 2;
    public final static int NOTIFICATION_RUNNING = 3;
    private final static String TAG_NOTIFY_DOWNLOAD = "download";
    private static final boolean isSupport = false;

    public void updateNotification(DownloadInfo di) {
    }

    public void deleteNotification(DownloadInfo di) {
    }

    static String getDownloadingText(ArrayList<DownloadInfo> infoList) {
        return "";
    }

    public void updateActiveToComplete(DownloadInfo info) {
    }

    private void updateActiveNotification(DownloadInfo info){
        Log.d("DownloadNotification", "++++updateActiveNotification,begin!!");
    }

    /**
     * Only the first entry that DownloadHelper reports as running is moved to index 0, and the
     * method returns straight away, so the remove inside the loop never shifts an index that is
     * still needed. For example, [A done, B running, C running] becomes [B, A, C]. Lists with zero
     * or one entry, or with no running entry, are left as they are.
     */
    private static void moveRunningToFront(ArrayList<DownloadInfo> infoList) {
        int size = infoList.size();
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                DownloadInfo dl = infoList.get(i);
                if (DownloadHelper.isStatusRunning(dl.mStatus)) {
                    infoList.remove(i);
                    infoList.add(0, dl);
        	        return ;
                }
            }
        }
    }

    /**
     * An empty running list only logs. Otherwise the running entry is moved to the front, and the
     * title is formatted from notif_downloading with the count, so three downloads give the count
     * 3.
     */
    private void refreshActiveNotification() {
        if (mRunningList.size() == 0) {
            Log.d("DownloadNotification", "++++cancel running notification");
        } else {
            moveRunningToFront(mRunningList);
            String notifyTitle = mContext.getResources()
                .getString(R.string.notif_downloading, mRunningList.size());
            Notification notifyContent = new Notification();
            notifyContent.icon = R.drawable.stat_sys_download;
            // FLAG_ONGOING_EVENT marks the notification as ongoing, unlike the completed and
            // failed ones, which use FLAG_AUTO_CANCEL.
            notifyContent.flags |= Notification.FLAG_ONGOING_EVENT;
            RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
                    R.layout.download_notif_layout);
            contentView.setTextViewText(R.id.download_statusbar_title, notifyTitle);
            contentView.setTextViewText(R.id.download_statusbar_text, getDownloadingText(mRunningList));
            contentView.setImageViewResource(R.id.download_statusbar_icon, R.drawable.stat_sys_download_anim0);
            notifyContent.contentView = contentView;
            // This action is neither the complete nor the fail action, so
            // DownloadNotificationReceiver falls through to event 3 for it.
            Intent clickIntent = new Intent("com.ixderex.mp3.qianqian.android.Running_item_click");
            int[] ids = getDownloadIds(mRunningList);
            clickIntent.putExtra("download_ids", ids);
            PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0, clickIntent, 0);
            notifyContent.contentIntent = contentIntent;
        }
    }

    /**
     * A null info does nothing. The running list is updated and its notification rebuilt before
     * the completed one, so the running count already excludes this item. An item that is already
     * in the completed list keeps its position, but the notification is still rebuilt.
     */
    private void updateCompletedNotification(DownloadInfo info){
        Log.d("DownloadNotification", "++++updateCompletedNotification,begin!!");
        if (info != null) {
            if (mRunningList.contains(info)) {
                mRunningList.remove(info);
                refreshActiveNotification();//first invoke refreshActiveNotification
            }
            if (!mCompleteList.contains(info)) {
                mCompleteList.add(0, info);
            }
            refreshCompletedNotification();
            Log.d("DownloadNotification", "++++updateCompletedNotification,end:");
        }
    }

    /**
     * Does nothing when the list is empty. FLAG_AUTO_CANCEL lets a tap dismiss the notification,
     * and the title uses notif_download_complete with the list size.
     */
    private void refreshCompletedNotification() {
        if (mCompleteList.size() != 0) {
            String notifyTitle = mContext.getResources()
                .getString(R.string.notif_download_complete, mCompleteList.size());
            Notification notifyContent = new Notification();
            notifyContent.icon = R.drawable.stat_sys_download_done;
            notifyContent.flags |= Notification.FLAG_AUTO_CANCEL;
            RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
                    R.layout.download_notif_layout);
            contentView.setTextViewText(R.id.download_statusbar_title, notifyTitle);
            contentView.setTextViewText(R.id.download_statusbar_text, getDownloadingText(mCompleteList));
            contentView.setImageViewResource(R.id.download_statusbar_icon, R.drawable.stat_sys_download_anim0);
            notifyContent.contentView = contentView;
            Intent clickIntent = new Intent("com.ixderex.mp3.qianqian.android.complete_item_click");
            int[] ids = getDownloadIds(mCompleteList);
            Log.d("DownloadNotification", "++++downloadIds size = " + ids.length);
            clickIntent.putExtra("download_ids", ids);
            PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0, clickIntent, 0);
            notifyContent.contentIntent = contentIntent;
        }
    }

    /**
     * Works in the same order as updateCompletedNotification, but the item goes into the failed
     * list instead.
     */
    private void updateFailNotification(DownloadInfo info){
        Log.d("DownloadNotification", "++++updateFailNotification,begin!!");
        if (info != null) {
            if (mRunningList.contains(info)) {
                mRunningList.remove(info);
                refreshActiveNotification();        //first invoke refreshActiveNotification
            }
            if (!mFailList.contains(info)) {
                mFailList.add(0, info);
            }
            refreshFailNotification();
            Log.d("DownloadNotification", "++++updateFailNotification,end:");
        }
    }

    /**
     * Mirrors refreshCompletedNotification, with the failed list, the notif_download_fail title
     * and the fail click action.
     */
    private void refreshFailNotification() {
        if (mFailList.size() != 0) {
            String notifyTitle = mContext.getResources()
                .getString(R.string.notif_download_fail, mFailList.size());
            Notification notifyContent = new Notification();
            notifyContent.icon = R.drawable.stat_sys_download_done;
            notifyContent.flags |= Notification.FLAG_AUTO_CANCEL;
            RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
                    R.layout.download_notif_layout);
            contentView.setTextViewText(R.id.download_statusbar_title, notifyTitle);
            contentView.setTextViewText(R.id.download_statusbar_text, getDownloadingText(mFailList));
            contentView.setImageViewResource(R.id.download_statusbar_icon, R.drawable.stat_sys_download_anim0);
            notifyContent.contentView = contentView;
            Intent clickIntent = new Intent("com.ixderex.mp3.qianqian.android.fail_item_click");
            int[] ids = getDownloadIds(mFailList);
            clickIntent.putExtra("download_ids", ids);
            PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0, clickIntent, 0);
            notifyContent.contentIntent = contentIntent;
        }
    }

    static int[] getDownloadIds(ArrayList<DownloadInfo> infoList) {
        return null;
    }

    public void clearCompleteList() {
    }

    public void clearRunningList() {
    }

    public void clearFailList() {
    }

    public void clearAll() {
    }

    /**
     * mTotalTotal becomes -1 as soon as any added item has an unknown total, and it stays at -1
     * after that. For example, addItem(a, 10, 100) gives 10/100, addItem(b, 5, 0) gives 15/-1, and
     * addItem(c, 1, 50) gives 16/-1. mTitle keeps the last title added, and addItem never changes
     * mTitleCount.
     */
    static class NotificationItem {
        int mId;
        String mTitle; // Title of this item
        int mTotalCurrent = 0;
        int mTotalTotal = 0;
        int mTitleCount = 0;

        void addItem(String title, int currentBytes, int totalBytes) {
           mTotalCurrent += currentBytes;
           if (totalBytes <= 0 || mTotalTotal == -1) {
               mTotalTotal = -1;
           } else {
               mTotalTotal += totalBytes;
           }
           mTitle = title;
        }
    }
}

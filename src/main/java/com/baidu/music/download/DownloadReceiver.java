/*
 * Handles three download broadcasts, each keyed by the id in the notify_id extra. The list and
 * open actions both dismiss the notification with that id. The hide action looks up the download
 * row with that id through DownloadProvider. If that download has completed and its visibility
 * column is 1, the row's visibility is set to 0. Any other action is ignored.
 */
package com.baidu.music.download;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.ixderex.mp3.qianqian.android.provider.DownloadProvider;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("DownloadReceiver", "+++onReceive,action:" + action);
        if (action.equals("com.baidu.mp3.android.provider.download.DOWNLOAD_LIST")) {

            NotificationManager mNotifyManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotifyManager != null) {
                // A missing notify_id extra yields -1, which is passed to cancel unchanged.
                mNotifyManager.cancel(intent.getIntExtra(
                        "notify_id", -1));
            }

        } else if (action.equals("com.baidu.mp3.android.provider.download.DOWNLOAD_OPEN")) {
            NotificationManager mNotifyManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotifyManager != null) {
                mNotifyManager.cancel(intent.getIntExtra(
                        "notify_id", -1));
            }

        } else if (action.equals("com.baidu.mp3.android.provider.download.DOWNLOAD_HIDE")) {
            // The int extra widens to long; a missing extra gives -1, and the check below then
            // returns without querying.
            long id = intent.getIntExtra("notify_id", -1);
            Log.d("DownloadReceiver", "+++hide action,id:");
            if (id < 0) {
                return;
            }

            String[] projection = new String[] {
                    "_id",
                    "visibility",
                    "status" };

            // For id 7 this builds "_id = 7"; the same string selects the row for both the query
            // and the update.
            StringBuilder where = new StringBuilder();
            where.append("_id");
            where.append(" = ");
            where.append(id);

            Cursor cursor = context.getContentResolver().query(DownloadProvider.getContentUri(), projection,
                    where.toString(), null, null);
            // A null cursor or an empty result means there is no such row, so nothing is changed.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    final int statusColumn = cursor
                            .getColumnIndexOrThrow("status");
                    int status = cursor.getInt(statusColumn);
                    int visibility = cursor.getInt(cursor.getColumnIndexOrThrow(
                            "visibility"));
                    // Only a completed download that is still visible (1) is hidden; any other
                    // status or visibility leaves the row alone.
                    if(DownloadStatus.isCompleted(status) && visibility == 1){

                        ContentValues valuesUpdate = new ContentValues();
                        valuesUpdate.put("visibility", Integer.valueOf(0));

                        context.getContentResolver().update(DownloadProvider.getContentUri(), valuesUpdate, where.toString(),
                                        null);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
    }

}

/*
 * Handles three notification broadcast actions. The LIST and OPEN actions both cancel the
 * notification whose id comes in the "notify_id" extra, which is -1 when the extra is missing. The
 * HIDE action uses that id as a row _ID in the download-items provider. When that row's status
 * counts as completed and its visibility is 1, visibility is set to 0. Any other action is
 * ignored.
 */
package com.ixderex.mp3.qianqian.android.download;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;

public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
        Log.d("DownloadReceiver", "+++onReceive,action:" + action);

		if (action.equals("com.baidu.mp3.android.provider.download.DOWNLOAD_LIST")) {
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                int notificationID = intent.getIntExtra("notify_id", -1);
                manager.cancel(notificationID);
            }
        } else if (action.equals("com.baidu.mp3.android.provider.download.DOWNLOAD_OPEN")) {
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                int notificationID = intent.getIntExtra("notify_id", -1);
                manager.cancel(notificationID);
            }
        } else if (action.equals("com.baidu.mp3.android.provider.download.DOWNLOAD_HIDE")) {
            /*
             * A completed download that is still shown in the notification
             * gets its visibility reset so it is no longer shown.
             */
            long notificationID = intent.getIntExtra("notify_id", -1);
            Log.d("DownloadReceiver", "+++hide action,id:");
            // A negative id, including the -1 default for a missing extra, skips both the query
            // and the update.
            if (notificationID >= 0) {
                String[] cols = new String[] {
                        BaseColumns._ID,
                        "visibility", "status"
                };
                // Builds a clause such as "_id = 42". The query and the update share it, so only
                // that one row can change.
                StringBuilder where = new StringBuilder();
                where.append(BaseColumns._ID)
                     .append(" = ")
                     .append(notificationID);
                Cursor c = context.getContentResolver().query(
                    TingMp3DB.DownloadItemColumns.getContentUri(), cols,
                        where.toString(), null, null);
                // A null cursor skips all work; a non-null cursor is closed whether or not it held
                // a row.
                if (c != null) {
                    if (c.moveToFirst()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException for a column that
                        // is missing from the result; both "status" and "visibility" are in the
                        // projection.
                        int index = c.getColumnIndexOrThrow("status");
                        int status = c.getInt(index);
                        int visibility;
                        index = c.getColumnIndexOrThrow("visibility");
                        visibility = c.getInt(index);
                        // Both checks must hold: a completed row whose visibility is already 0, or
                        // a row that is still running, is left unchanged.
                        if (DownloadHelper.isStatusCompleted(status) &&
                                visibility == 1) {
                            ContentValues values = new ContentValues();
                            values.put("visibility",
                                0);
                            context.getContentResolver().update(
                                TingMp3DB.DownloadItemColumns.getContentUri(), values,
                                    where.toString(), null);
                        }
                    }
                    c.close();
                }
            }
		}
	}
}

/*
 * Handles taps on the download notifications. It copies the "download_ids" int array from the
 * broadcast into an intent that opens MainActivity, and tags that intent with an "event" number
 * chosen from the action: 1 for complete, 2 for fail and 3 for anything else. A broadcast without
 * extras starts nothing.
 */
package com.ixderex.mp3.qianqian.android.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixderex.mp3.qianqian.android.activity.MainActivity;

public class DownloadNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        if (b != null) {
            int[] ids = b.getIntArray("download_ids");
            Intent i = new Intent(context, MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver's
            // Context, not from an activity. CLEAR_TOP brings an existing MainActivity to the top
            // and finishes the activities above it.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("download_ids", ids);
            String action = intent.getAction();
            Log.d("DownloadNotification", "action = " + action );
            for (int j = 0; j < ids.length; j++) {
                Log.d("DownloadNotification", "id[" + j + "] = " + ids[j] );
            }
            if (action.equals("com.ixderex.mp3.qianqian.android.complete_item_click")) {
                i.putExtra("event", 1);
            } else if (action.equals("com.ixderex.mp3.qianqian.android.fail_item_click")) {
                i.putExtra("event", 2);
            } else {
                i.putExtra("event", 3);
            }
            context.startActivity(i);
        }
    }
}

/*
 * Either asks the user to confirm downloading over a mobile network or forwards to MainActivity,
 * depending on the launching intent's flags. The dialog cannot be cancelled; its one button sends
 * a DOWNLOAD_CONTINUE broadcast and closes the activity. The Back key closes it without
 * broadcasting.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;

public class NetAlertActivity extends Activity {
    private MyLogger mLogger = MyLogger.getLogger("NetAlertActivity");
    
    private DialogInterface.OnClickListener mDialogClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // Only a positive button is added in showConfirmDialog, so BUTTON1, the positive
            // button, is the value that arrives here.
            if (whichButton == DialogInterface.BUTTON1) {
                broadcast("com.ixderex.mp3.android.DOWNLOAD_CONTINUE");
            } else {
                broadcast("com.ixderex.mp3.android.DOWNLOAD_CONTINUE");
            }
            // The activity finishes first, then the dialog is dismissed.
            exit();
            dialog.dismiss();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mLogger.i("onCreate");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mLogger.i("intent=" + intent);
        // This is an equality test, not a bit test, so any extra flag takes the MainActivity path.
        // For example, NEW_TASK together with CLEAR_TOP does not equal NEW_TASK alone.
        if (intent.getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK) {
            showConfirmDialog();
        } else  {
            showMainTabActivity();
        }
    }
    
    private void showConfirmDialog() {
        mLogger.i("SHOW Confirm Dialog.");
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("网络切换");
        ab.setMessage("切换到移动网络下载，请注意流量资费!");
        ab.setPositiveButton(R.string.btn_continue_download, mDialogClick);
        ab.setCancelable(false);
        ab.show();
    }
    
    private void broadcast(String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back closes the activity without sending any broadcast.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return  result;
    }
    
    private void exit() {
        finish();
    }
    
    private void showMainTabActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        mLogger.i("MainTabActivity started.");
        // Finishing after the start keeps this activity off the back stack.
        finish();
    }

}

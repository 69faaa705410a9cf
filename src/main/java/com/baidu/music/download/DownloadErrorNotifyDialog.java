/*
 * A dialog that reports a download error, with a detail button and a cancel button. readArguments
 * takes the message and URL from the arguments and closes the dialog if either is missing.
 * updateTexts fills the title and buttons from string resources and the body from the message.
 * bindListeners hands this dialog to each button's listener.
 */
package com.baidu.music.download;

import android.os.Bundle;

import com.baidu.util.StringUtils;
import com.baidu.music.ui.widget.MusicActivityDialog;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.TingApplication;

public class DownloadErrorNotifyDialog extends MusicActivityDialog{

    @Override
    protected final void updateTexts(){
        this.titleView.setText(TingApplication.getInstance().getString(R.string.pay_strategy_title));
        this.messageView.setText(errorMessage);
        this.detailButton.setText(TingApplication.getInstance().getString(R.string.pay_strategy_detail));
        this.cancelButton.setText(TingApplication.getInstance().getString(R.string.pay_strategy_cancel));
    }
    
    private String errorMessage = "";
    String errorUrl="";
    @Override
    protected final void readArguments(Bundle b) {
        // Arguments are read only when error_type is present; otherwise both fields keep their
        // empty defaults and finish is not called here.
        if(b != null && b.containsKey("error_type")) {
            errorMessage = b.getString("error_notify_messgae");
            errorUrl = b.getString("error_url_detail");            
            if(errorUrl != null && !errorUrl.startsWith("http")){
                errorUrl = "http://" + errorUrl;
            }
            // With no message or no URL the dialog has nothing to show, so it is finished.
            if(StringUtils.isEmpty(errorMessage) ||  StringUtils.isEmpty(errorUrl)){
                finish();
            }
        }
    }
    
    @Override
    protected final void bindListeners(){
        this.detailButton.setOnClickListener(new DetailClickListener(this));
        this.cancelButton.setOnClickListener(new CancelClickListener(this));
    }

}

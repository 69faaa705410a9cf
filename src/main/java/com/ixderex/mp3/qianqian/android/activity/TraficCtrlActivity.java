/*
 * Shows how much mobile data was used this month and lets the user switch a data-usage reminder on
 * or off and enter a limit, which the confirm button saves to preferences after validation.
 * onCreate loads the saved switch state into bCheck and styles the limit input to match. The
 * switch row changes only that in-memory flag, so cancel and back discard the change. Between
 * onResume and onPause the activity is registered with FlowRateManagement, and each usage change
 * redraws the usage text.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.utils.FlowRateManagement;

public class TraficCtrlActivity extends Activity implements
        FlowRateManagement.FlowrateChangedListener {

    private TextView mTitleView;
    private ImageButton mBackButton, mRightButton;
    /**
     * Working copy of the reminder switch; it reaches preferences only through the confirm button.
     */
    private boolean bCheck;
    FlowRateManagement mFlowRateManagement;
    private CheckedTextView mCheckedTextView;
    private TextView mTrafUsedView, mSetTraffic;
    private PreferencesController mSp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.traffic_control_layout);
        setupTitleViews();
        mTrafUsedView = (TextView) findViewById(R.id.traffic_used);
        // Runs after mTrafUsedView is assigned, because refreshTrafficCost does nothing while that
        // view is null.
        refreshTrafficCost();
        mFlowRateManagement = FlowRateManagement.getInstance(this);
        mSetTraffic = (TextView) findViewById(R.id.traffic_set);
        mCheckedTextView = (CheckedTextView) findViewById(R.id.checkBox);
        mSp = PreferencesController.getPreferences(this);
        bCheck = mSp.getTraficRemindCkeck();
        mCheckedTextView.setChecked(bCheck);
        // When the switch is off, the input box cannot take focus; the toggle listener repeats the
        // same two branches, so both must be changed together.
        if(bCheck){
            mSetTraffic.setBackgroundResource(R.drawable.general_eject_list_selected_box);
            mSetTraffic.setFocusableInTouchMode(true);  
        }else{
            mSetTraffic.setBackgroundResource(R.drawable.general_eject_list_normal_box);
            mSetTraffic.setFocusableInTouchMode(false);  
            mSetTraffic.setFocusable(false);  
        }
        buttonClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFlowRateManagement != null) {
            mFlowRateManagement.addListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mFlowRateManagement != null) {
            mFlowRateManagement.removeListener(this);
        }
    }

    @Override
    public void mobileFlowRateChanged() {
        refreshTrafficCost();
    }

    void refreshTrafficCost() {
        if (mTrafUsedView != null) {
            // Picks the unit from the KB count: 1536 KB gives 1.5, so the MB figure is shown,
            // while 800 KB gives about 0.78, so the KB figure is shown.
            if (FlowRateManagement.getTrafficByKB() / 1024.0 >= 1) {
                mTrafUsedView.setText("您本月使用了" + FlowRateManagement
                        .getTrafficByMB() + "MB流量");
            } else {
                mTrafUsedView.setText("您本月使用了"  + FlowRateManagement
                        .getTrafficByKB() + "KB流量");
            }
        }
    }

    private void buttonClick() {
        final TextView tvSure = (TextView) findViewById(R.id.dialog_text_sure);
        final TextView tvCancel = (TextView) findViewById(R.id.dialog_text_cancel);
        LinearLayout tvCheck = (LinearLayout) findViewById(R.id.open_traffic_remind);

        tvSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                // The switch state is saved before any validation, so it persists even when the
                // limit is rejected below.
                mSp.setTraficRemindCkeck(bCheck);
                if(!bCheck){
                    finish();
                    return;
                }
                // Rejects ten or more characters before parseInt, so an all-digit entry has at
                // most nine digits and fits in an int.
                if (10 <= mSetTraffic.getText().length()) {
                    Toast toast = Toast.makeText(TraficCtrlActivity.this,
                            "您输入的数字过大哦，请输入10位以内的数字", 2000);
                    toast.show();
                    return;
                }
                
                // The empty check comes first so parseInt never sees an empty string. The next
                // branch compares usage in MB (KB divided by 1024) with the entered number: with
                // 2048 KB used, usage is 2.0, so an entry of 2 is rejected and 3 is accepted.
                if ("".equals(mSetTraffic.getText().toString()) || Integer.parseInt(mSetTraffic.getText().toString()) == 0) {
                    Toast toast = Toast.makeText(TraficCtrlActivity.this,
                            "您输入的数字要大于0哦", 2000);
                    toast.show();
                    return;
                } else if (FlowRateManagement.getTrafficByKB() / 1024.0 >= Integer.parseInt(mSetTraffic
                        .getText().toString())) {
                    Toast toast = Toast.makeText(TraficCtrlActivity.this,
                            "您填的数字要大于本月已使用的流量哦", 2000);
                    toast.show();
                    return;
                }

                // Stored as a whole number in the same MB unit that was checked against current
                // usage.
                mSp.setTraficRemind(Integer.parseInt(mSetTraffic.getText()
                        .toString()));
                finish();
            }

        });
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        tvCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only flips the local flag and the input styling; nothing is written until
                // confirm.
                bCheck = !bCheck;
                mCheckedTextView.setChecked(bCheck);
                
                if(bCheck){
                    mSetTraffic.setBackgroundResource(R.drawable.general_eject_list_selected_box);
                    mSetTraffic.setFocusableInTouchMode(true);
                }else{
                    mSetTraffic.setBackgroundResource(R.drawable.general_eject_list_normal_box);
                    mSetTraffic.setFocusableInTouchMode(false);  
                    mSetTraffic.setFocusable(false);
                }
            }

        });

    }

    /**
     * Sets up the title bar: the left button closes the activity, and the right button is hidden
     * with INVISIBLE, so it still takes its space in the layout.
     */
    private void setupTitleViews() {

        mTitleView = (TextView) findViewById(R.id.title_bar_title);
        mTitleView.setText("流量提醒");
        mBackButton = (ImageButton) findViewById(R.id.title_bar_left);
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRightButton = (ImageButton) findViewById(R.id.title_bar_right);
        mRightButton.setVisibility(View.INVISIBLE);
    }
}

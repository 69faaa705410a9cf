/*
 * A dialog that holds a track id list, a position and a source string until the user picks a
 * button. The "know" button only cancels it. The "goon" button sets the static bContinuePlay,
 * cancels, and passes the stored values to the optional ContinueListener.
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;

public class PlayInWifiDialog extends AlertDialog {

	private long[] mList;
	private int mPosition;
	private String mFrom;
	private Context mContext;
	/**
	 * This flag is static, so it is shared by all instances. This class sets it to true and never
	 * resets it.
	 */
	public static boolean bContinuePlay = false;
	private ContinueListener mContinueCb;
	
	public void  setContinueListener(ContinueListener cb){
		mContinueCb = cb;
	}
	
	/**
	 * With this constructor the context, list and source stay null and the position is 0, and
	 * those values reach continuePlay.
	 */
	public PlayInWifiDialog(Context context){
		super(context);
	}
	
	public PlayInWifiDialog(Context context, long[] list, int position, String from){
		super(context);
		mContext = context;
		mList = list;
		mPosition = position;
		mFrom = from;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before buttonClick looks up its views.
		setContentView(R.layout.play_in_wifi_dialog);

		buttonClick();
	}

	private void buttonClick(){
		TextView tvKnow = (TextView) findViewById(R.id.know);
		TextView tvContinue = (TextView) findViewById(R.id.goon);
		tvKnow.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				PlayInWifiDialog.this.cancel();
			}
			
		});
		tvContinue.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The flag is set before the listener runs, so the callback already sees it as
				// true.
				bContinuePlay = true;
				PlayInWifiDialog.this.cancel();
				if(mContinueCb != null){
					mContinueCb.continuePlay(mContext, mList, mPosition, mFrom);
				}
			}
			
		});
	}
	
	/**
	 * continuePlay receives the context, list, position and source given to the four-argument
	 * constructor.
	 */
	public interface ContinueListener{
		public void  continuePlay(Context context, long[] list, int position, String from);
	}
}

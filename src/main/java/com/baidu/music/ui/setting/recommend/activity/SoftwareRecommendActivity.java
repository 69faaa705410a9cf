/*
 * Shows a list of recommended software. onCreate sets up the title bar, shows a loading dialog and
 * at once displays the locally stored recommendations through showRecommendations. When a network
 * is available, it also passes recommendListener, built around this activity, to RecommendManager.
 * showRecommendations dismisses the dialog and binds the items to the list through a fresh
 * adapter.
 */
package com.baidu.music.ui.setting.recommend.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.util.NetworkUtils;
import com.baidu.music.util.LogUtil;
import com.baidu.music.ui.setting.recommend.LocalRecommendSource;
import com.baidu.music.ui.setting.recommend.RecommendCallback;
import com.baidu.music.ui.setting.recommend.RecommendManager;
import com.baidu.music.ui.setting.recommend.adapter.SoftwareRecommendAdapter;
import com.baidu.music.ui.setting.recommend.model.SoftwareRecommendItem;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.widget.LoadingDialog;

import java.util.List;

public class SoftwareRecommendActivity extends Activity {
	public static final String TAG = SoftwareRecommendActivity.class.getSimpleName();
	
	/**
	 * Created once in onCreate and dismissed on every showRecommendations call, including calls
	 * with no items.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Stays null until the first non-empty result, when it is looked up from the layout.
	 */
	private ListView listView;
	
	private Context context;
	
	private TextView titleView;
	private ImageButton leftButton;
	private ImageButton rightButton;
	
	/**
	 * 获取推荐列表结果的处理类
	 */
	private RecommendCallback recommendListener = new RecommendResultListener(this);
	
	
	
	/**
	 * 显示软件推荐列表到UI
	 */
	final void showRecommendations(List<SoftwareRecommendItem> softwareRecommend) {
		// The dialog is dismissed before the empty check, so it closes even when the early return
		// below is taken.
		if (null != loadingDialog) {
			loadingDialog.dismiss();
		}
		// Null or empty input leaves whatever adapter the list already holds.
		if (null == softwareRecommend || 0 == softwareRecommend.size()) {
			return;
		}
		LogUtil.log(TAG, "printRecommendToUi, softwareRecommend=" + softwareRecommend);
		SoftwareRecommendAdapter listAdapter = new SoftwareRecommendAdapter(this.context);
		listAdapter.setData(softwareRecommend);
		
		// Only the first non-empty result finds the view; later calls reuse the field.
		if(listView != null) {
			listAdapter.notifyDataSetChanged();
		}else{
			listView = (ListView) findViewById(R.id.software_recommend_list);
		}
		// A new adapter is set on every call, so the list shows only the latest items and not a
		// merge with earlier ones.
		listView.setAdapter(listAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before the dialog and the local source below, because both read this field.
		this.context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_software_recommend_list);
		LogUtil.log(TAG, "showTitle");
		titleView = (TextView) findViewById(R.id.title_bar_title);
		titleView.setText(R.string.software_recommend_title);
		leftButton = (ImageButton) findViewById(R.id.title_bar_left);
		leftButton.setOnClickListener(new BackClickListener(this));
		rightButton = (ImageButton) findViewById(R.id.title_bar_right);
		// INVISIBLE rather than GONE, so the button keeps its space in the title bar.
		rightButton.setVisibility(View.INVISIBLE);
		
		LogUtil.log(TAG, "initView");
		if (null == loadingDialog) {
			loadingDialog = new LoadingDialog(this, context.getString(R.string.data_loading_message));
		}
		loadingDialog.show();
		//显示本地数据
		LocalRecommendSource lrs = new LocalRecommendSource(context);
		List<SoftwareRecommendItem> softwareRecommend = lrs.getLocalRecommendations();
		// This call dismisses the dialog shown just above, before any network request starts.
		showRecommendations(softwareRecommend);
		// Without a connection only the local data is shown.
		if(NetworkUtils.isNetworkAvailable(context)){
			//支持联网更新
			RecommendManager.getInstance().requestRecommendations(recommendListener, context, false);
		}
	}
}

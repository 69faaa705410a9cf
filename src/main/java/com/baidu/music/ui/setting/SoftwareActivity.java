/*
 * Lists a fixed set of six recommended apps, built in onCreate in the order they are added.
 * openMarket, a static helper, opens an app's store page by package name.
 */
package com.baidu.music.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;

import java.util.ArrayList;

public class SoftwareActivity extends Activity {
	ArrayList<SoftwareItem> items;
	private ListView listView;

	/**
	 * Does nothing for a null context or a null or empty package name. The store URI is tried
	 * first, and any exception, such as no app handling it, switches to the web details page. A
	 * failure there is swallowed too, so the caller gets no signal either way.
	 */
	public static void openMarket(String packageName, Context context) {
		if (context != null && packageName != null && packageName.length() != 0) {
			boolean success = false;
			String marketUri = "market://details?id="+packageName;
			String url = "http://market.android.com/details?id="+packageName;
			try {
				context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(marketUri)));
				success = true;
			} catch (Exception e) {
			}
			// Fall back to the web page when no market app handles the intent
			if (!success) {
				try {
					context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
				} catch (Exception e2) {
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Feature 1 is Window.FEATURE_NO_TITLE and must come before setContentView.
		requestWindowFeature(1);
		setContentView(R.layout.software);
		((ImageButton) findViewById(R.id.title_bar_left)).setOnClickListener(new SoftwareBackListener(this));
		((TextView) findViewById(R.id.title_bar_title)).setText("软件推荐");
		this.listView = (ListView) findViewById(R.id.applist);
		this.items = new ArrayList<>();
		// Each entry carries a display name, an icon and a package name, and the order of the adds
		// is the order in which the list reaches the adapter.
		SoftwareItem itemWenku = new SoftwareItem(this);
		itemWenku.name = "百度文库";
		itemWenku.icon = getResources().getDrawable(R.drawable.wenku);
		itemWenku.packageName = "com.baidu.wenku";
		this.items.add(itemWenku);
		SoftwareItem itemBaike = new SoftwareItem(this);
		itemBaike.name = "百度百科";
		itemBaike.packageName = "com.baidu.baike";
		itemBaike.icon = getResources().getDrawable(R.drawable.baike);
		this.items.add(itemBaike);
		SoftwareItem itemVideo = new SoftwareItem(this);
		itemVideo.name = "百度视频";
		itemVideo.packageName = "com.baidu.video";
		itemVideo.icon = getResources().getDrawable(R.drawable.video);
		this.items.add(itemVideo);
		SoftwareItem itemZhidao = new SoftwareItem(this);
		itemZhidao.name = "百度知道";
		itemZhidao.packageName = "com.baidu.iknow";
		itemZhidao.icon = getResources().getDrawable(R.drawable.zhidao);
		this.items.add(itemZhidao);
		SoftwareItem itemShenbian = new SoftwareItem(this);
		itemShenbian.name = "百度身边";
		itemShenbian.packageName = "com.baidu.shenbian";
		itemShenbian.icon = getResources().getDrawable(R.drawable.shenbian);
		this.items.add(itemShenbian);
		SoftwareItem itemTravel = new SoftwareItem(this);
		itemTravel.name = "百度旅游";
		itemTravel.packageName = "com.baidu.travel";
		itemTravel.icon = getResources().getDrawable(R.drawable.travel);
		this.items.add(itemTravel);
		SoftwareAdapter softwareAdapter = new SoftwareAdapter(this, this, R.layout.setting_software, 0, this.items);
		this.listView.setAdapter(softwareAdapter);
		// Item clicks go to SoftwareItemClickListener, which receives the activity and through it
		// the items list.
		this.listView.setOnItemClickListener(new SoftwareItemClickListener(this));
	}
}

/*
 * Supplies the 4x4 home-screen widget's specifics to the shared base provider: its update name,
 * layout, time and lyric support, and where its active flag is stored.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.content.Context;

import com.baidu.music.settings.AppSettings;
import com.ixderex.mp3.qianqian.android.R;

public class WidgetProviderFourToFour extends AppWidgetProviderBase {
	private static WidgetProviderFourToFour instance;

	/**
	 * Lazily creates one shared instance; synchronized so concurrent first calls cannot create
	 * two.
	 */
	public static synchronized WidgetProviderFourToFour getInstance() {
		if (instance == null) {
			instance = new WidgetProviderFourToFour();
		}
		return instance;
	}

	@Override
	protected final String getWidgetName() {
		return "appwidgetupdate";
	}

	@Override
	protected final void setWidgetActive(Context context, boolean active) {
		// Stores the settings object in the inherited widgetHelper field before writing the 4x4
		// active flag.
		widgetHelper = AppSettings.getInstance(context);
		widgetHelper.setFourToFourActive(active);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.music_widget_4_4_layout;
	}

	@Override
	protected final boolean isTimeDisplayed() {
		return true;
	}

	@Override
	protected final boolean isLyricSupported() {
		return true;
	}
}

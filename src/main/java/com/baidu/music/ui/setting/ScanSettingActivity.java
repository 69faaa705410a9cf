/*
 * Edits the local-music scan filters: a minimum file size and a set of excluded folders, both read
 * from AppSettings. onCreate builds scanDirs, the folder candidates: music folders found by
 * LocalMusicHelper, minus DownloadStatus.currentName, plus any saved filter folder not already
 * listed. The two refresh methods show the current size and folders. Listener objects change
 * minFileSize and filterDirs in memory, and saveSettings writes both back. showFilterDirDialog
 * opens a picker over scanDirs, or a message dialog when there are no candidates, and onDestroy
 * dismisses either.
 */
package com.baidu.music.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.music.download.DownloadStatus;
import com.baidu.music.media.LocalMusicHelper;
import com.baidu.music.preference.AppSettings;
import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.utils.DialogUtils;
import com.ixderex.mp3.qianqian.android.widget.DirSelectDialog;
import com.ixderex.mp3.qianqian.android.widget.FilterSizePicker;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 扫描设置
 * 
 */
public class ScanSettingActivity extends Activity {

	private TextView titleView;
	private ImageButton leftButton;
	private ImageButton rightButton;

	private TextView confirmButton;
	private TextView cancelButton;
	private TextView settingButton;


	private TextView filterSizeText;
	private TextView filterDirText;

	private FilterSizePicker filterSizePicker;

	int minFileSize;

	ArrayList<String> filterDirs;

	ArrayList<String> scanDirs;

	DirSelectDialog filterDirDialog;
	Dialog messageDialog;

	AppSettings settingsManager;

	private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new SettingsChangeListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_scan_layout);

		confirmButton = (TextView) findViewById(R.id.confirm);
		cancelButton = (TextView) findViewById(R.id.cancel);

		settingButton = (TextView) findViewById(R.id.setting_button);

		filterSizeText = (TextView) findViewById(R.id.filter_size_message);
		filterDirText = (TextView) findViewById(R.id.filter_dir_message);

		filterSizePicker = (FilterSizePicker) findViewById(R.id.filter_size);
		// The size picker accepts 0 to 5000; minFileSize is shown in KB.
		filterSizePicker.setRange(0, 5000);
		filterSizePicker.setOnSizeChangeListener(new FilterSizeChangeListener(this));

		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));
		settingButton.setOnClickListener(new SettingClickListener(this));

		settingsManager = AppSettings.getInstance(getApplicationContext());
		settingsManager.registerOnChangeListener(prefChangeListener);

		minFileSize = settingsManager.getFilterSize();//读取以前保存的文件扫描大小。
		filterDirs = settingsManager.getFilterDirs();

		scanDirs = new ArrayList<String>();

		LocalMusicHelper helper = new LocalMusicHelper(getApplicationContext());
		TreeMap<String, Integer> tmp = helper.getMusicFolders("");//遍历相应路径的所有音乐，获得目录列表
		String currentName = DownloadStatus.currentName;
		if ((tmp != null) && !tmp.isEmpty()) {
			// TreeMap keys come in sorted order, so the scanned folders start scanDirs in that
			// order.
			for (String dir : tmp.keySet()) {
				// Compares ignoring case, so a folder differing from currentName only in letter
				// case is also left out.
				if (!dir.equalsIgnoreCase(currentName)) {
					scanDirs.add(dir);
				}
			}
		}

		if ((filterDirs != null && !filterDirs.isEmpty())) {//能过滤的文件的目录结构列表
			for (String dir : filterDirs) {
				// Saved filters are appended so a folder filtered earlier stays selectable even if
				// no music is found there now. contains compares exactly.
				if (!scanDirs.contains(dir)) {
					scanDirs.add(dir);
				}
			}
		}

		titleView = (TextView) findViewById(R.id.title_bar_title);
		titleView.setText(R.string.setting_scan_setting);

		leftButton = (ImageButton) findViewById(R.id.title_bar_left);
		leftButton.setOnClickListener(new ScanBackClickListener(this));

		rightButton = (ImageButton) findViewById(R.id.title_bar_right);
		rightButton.setVisibility(View.INVISIBLE);

		refreshSizeFilter();
		refreshDirFilter();
	}

	/**
	 * Example: minFileSize 500 moves the picker to 500 and formats setting_size with "500KB".
	 */
	final void refreshSizeFilter() {
		filterSizePicker.setSize(minFileSize);
		filterSizeText.setText(getString(R.string.setting_size, minFileSize
				+ "KB"));
	}

	final void refreshDirFilter() {
		// Null or empty shows setting_filter_null; otherwise the folders are joined with ";", e.g.
		// two folders give "a;b".
		if ((filterDirs != null) && (filterDirs.size() != 0)) {
			filterDirText.setText(AppSettings.join(filterDirs, ";"));
		} else {
			filterDirText.setText(R.string.setting_filter_null);
		}
	}

	/**
	 * Nulling the field after cancel means the next call to showFilterDirDialog builds a fresh
	 * message dialog.
	 */
	final void dismissMessageDialog() {
		if (null != messageDialog && messageDialog.isShowing()) {
			messageDialog.cancel();
			messageDialog = null;
		}
	}

	/**
	 * Nothing is persisted until this runs; it writes the current in-memory values as they stand.
	 */
	static void saveSettings(ScanSettingActivity activity) {
		activity.settingsManager.setFilterSize(activity.minFileSize);
		activity.settingsManager.setFilterDirs(activity.filterDirs);
	}

	static void showFilterDirDialog(ScanSettingActivity activity) {
		// With no candidate folders there is nothing to pick, so a message dialog explains why
		// instead.
		if (activity.scanDirs != null && !activity.scanDirs.isEmpty()) {
			activity.filterDirDialog = new DirSelectDialog(activity,
					activity.scanDirs, activity.filterDirs);
			activity.filterDirDialog.setOnSelectListener(new FilterDirSelectListener(activity));
			activity.filterDirDialog.show();
		} else {
			activity.messageDialog = DialogUtils.createMessageDialog(activity,
					"无法设置", "未检测到其他含有音频文件的目录，无法设置过滤", "知道了",
					new MessageDialogListener(activity));
			activity.messageDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// The picker is dismissed only if showing; the message dialog goes through
		// dismissMessageDialog.
		if ((null != filterDirDialog) && (filterDirDialog.isShowing())) {
			filterDirDialog.dismiss();
			filterDirDialog = null;
		}

		dismissMessageDialog();
		super.onDestroy();
	}
}

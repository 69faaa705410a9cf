/*
 * Multi-choice dialog listing the audio folders known to LocalController, minus the download
 * subdirectory, so the user can choose folders to filter. The folder list and initial check states
 * are built by getDirArr during construction, from the saved filter paths. Row clicks toggle
 * checkItems alongside the ListView's own checked state. The save button turns checkItems back
 * into paths and stores them, and both buttons close the dialog with cancel().
 */
package com.ixderex.mp3.qianqian.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.PreferencesController;
import com.ixderex.mp3.qianqian.android.download.DownloadHelper;

import java.util.ArrayList;
import java.util.TreeMap;

public class FilterDirDialog extends AlertDialog {
	private TextView mTitle;
	LinearLayout footer;
	private ListView mFilterDirList;
	/**
	 * Runs during construction after super(context), so getContext() works. It also sets mSp,
	 * mLocalController, mFilterPaths and checkItems. Those later fields have no initializers, so
	 * the values survive.
	 */
	private String[] mPathsArray = getDirArr();
	private ArrayList<String> mFilterPaths;
	private PreferencesController mSp;
	private LocalController mLocalController;
	private boolean[] checkItems;

	public FilterDirDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_list);
		mTitle = (TextView)findViewById(R.id.dialog_list_title);
		mTitle.setText(R.string.setting_directory_filter);
		
		mFilterDirList = (ListView)findViewById(R.id.dialog_list);
		mFilterDirList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.box_choice_layout, mPathsArray);
        mFilterDirList.setAdapter(arrayAdapter);
        
        // When checkItems is null, neither the initial checks nor the click toggling are set up.
        if(null != checkItems) {
        	for(int i = 0; i < checkItems.length; i++) {
        		// Index i in checkItems matches row i because both come from the same pathsList
        		// order.
        		mFilterDirList.setItemChecked(i, checkItems[i]);
        	}
        	
        	mFilterDirList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					
					// The ListView flips its own checked state on each click too; the two stay
					// aligned because the loop above started them equal.
					if(checkItems[position]) {
						checkItems[position] = false;
					} else {
						checkItems[position] = true;
					}
				}
			});
        }
        
		// Hides the cancel-only footer, leaving the save and cancel buttons wired below.
		footer = (LinearLayout) findViewById(R.id.only_cancel);
		footer.setVisibility(View.GONE);
		
		buttonClick();
	}
	
	private String[] getDirArr() {
		mSp = PreferencesController.getPreferences(getContext());
		mLocalController = new LocalController(getContext());
		ArrayList<String> pathsList = new ArrayList<String>();
		// TreeMap keys come out sorted, so rows appear in path order; the Integer values are not
		// used here.
		TreeMap<String, Integer> mapPaths = mLocalController.getAudioFolders("");
		String offlinePath = DownloadHelper.DEFAULT_DL_SUBDIR;
		// A null or empty map leaves pathsList empty, so the dialog shows no rows.
		if(null == mapPaths || mapPaths.isEmpty()) {
			
		} else {
			for (String path : mapPaths.keySet()) {
				// Only an exact match with the download subdirectory, ignoring case, is left out.
				if(!path.equalsIgnoreCase(offlinePath)) {
					pathsList.add(path);
				}
			}
		}

		mFilterPaths = mSp.getFilterPaths();
		mPathsArray = pathsList.toArray(new String[0]);
		checkItems = PreferencesController.getCheckItems(pathsList, mFilterPaths);
		return mPathsArray;
	}
	
	private void buttonClick() {
		TextView tvSure = (TextView) findViewById(R.id.dialog_text_save);
		TextView tvCancel = (TextView) findViewById(R.id.dialog_text_cancel);

		tvSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Maps checked flags back to paths by index, so mPathsArray and checkItems must
				// stay the same length and order.
				ArrayList<String> s = mSp.getCheckPathByCheckItem(mPathsArray, checkItems);
	            mSp.setFilterPaths(s);
				cancel();
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}
}

/*
 * Handles broadcasts from the home-screen widget: open the app, play, previous and next. For the
 * playback actions, onReceive starts binding the music service. It then loads the initial track's
 * saved title and artist from preferences and queries the local song library. That query fills the
 * id array, the position of the matching song, and the now-playing list in NowPlaylistSingleton.
 * When the binding completes, the ServiceConnection callback reads the action, ids and index
 * fields to decide what to do. Both onReceive and onServiceConnected run on the main thread, so
 * the callback sees these fields only after onReceive has returned.
 */
package com.ixderex.mp3.qianqian.android.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.ixderex.mp3.qianqian.android.SplashActivity;
import com.ixderex.mp3.qianqian.android.TingApplication;
import com.ixderex.mp3.qianqian.android.controller.LocalController;
import com.ixderex.mp3.qianqian.android.controller.NowPlaylistSingleton;
import com.ixderex.mp3.qianqian.android.object.BaiduMp3MusicFile;
import com.ixderex.mp3.qianqian.android.provider.TingMp3DB;
import com.ixderex.mp3.qianqian.android.service.IMusicPlayService;
import com.ixderex.mp3.qianqian.android.service.MusicPlayService;
import com.ixderex.mp3.qianqian.android.utils.MusicUtils;
import com.ixderex.mp3.qianqian.android.utils.MyLogger;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;

public class WidgetPlayReceiver extends BroadcastReceiver{
	/**
	 * Last received action; the connection callback reads it to choose between play, previous and
	 * next.
	 */
	String action;
	MusicUtils.ServiceToken mToken;
	IMusicPlayService mService;
	/**
	 * Ids of the local songs in title_key order, holding only non-negative ids; null when the
	 * query returns no rows.
	 */
	long[] ids ;
	String title ;
	String artist ;
	/**
	 * Position in ids of the song matching the saved title and artist; it keeps its previous value
	 * (0 at first) when no row matches.
	 */
	int index;
	int ID;
	private static final MyLogger mLogger = MyLogger .getLogger("WIDGET");
	private ServiceConnection mServiceConnection = new ServiceConnection(){
		public void onServiceConnected(ComponentName classname,
				IBinder service) {
		    
		   Log.e("widgetplayreceiver", "bind serviceConnection");
			mService = IMusicPlayService.Stub.asInterface(service);
			// The play action goes through MusicUtils.playAllLocal with the application context,
			// not through this class's playAllLocal.
			if(action.equals("com.ixderex.qianqian.widget.play"))
			{
				if(index < 0) index = 0;
			    Log.e("widgetprovider","the play index:"+index);
			    MusicUtils.playAllLocal(TingApplication.getAppContext(), ids, index,false);
			    MusicPlayService.setServiceState(true);
			}
			try {
				if(action.equals("com.ixderex.qianqian.widget.pre"))
				{
					Log.e("widgetprovider","the play pre");
					// When the service reports it is not active, the whole list is first opened at
					// index and then stepped back, so previous lands on the track before the saved
					// one. Next works the same way in the other direction.
					if(mService.getServiceState()){
					    mService.prev();
					}else{
					    mService.openAll(ids, index);
					    Log.e("widgetreceiver","pre");
					    mService.prev();
					   
					    MusicPlayService.setServiceState(true);
					}
				}
				if(action.equals("com.ixderex.qianqian.widget.next"))
				{
					Log.e("widgetprovider","the play next");
					if(mService.getServiceState())
						mService.next(true);
					else{
						mService.openAll(ids, index);
						mService.next(true);
						MusicPlayService.setServiceState(true);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void onServiceDisconnected(ComponentName classname)
		{}
		
		
	};
	
	private void bindMusicService(){
		mToken = MusicUtils.bindToServiceWidget(TingApplication.getAppContext(), mServiceConnection);
	}
	public void onReceive(Context context, Intent intent) {
		action = intent.getAction();
		// A stored value of -1 (the default when the key is missing) opens the splash screen, and
		// any other value opens the main screen. FLAG_ACTIVITY_NEW_TASK is needed because a
		// receiver's context is not an Activity.
		if(action.equals("com.ixderex.qianqian.widget.start_activity"))
		{
			
			int first  = MusicUtils.getIntPref(TingApplication.getAppContext(), "first_start_app", -1);
	        
            if( first==-1 ){
       		
           	 final Intent newIntent = new Intent(context, SplashActivity.class);
           	 newIntent.setAction("android.intent.action.MAIN");
                 newIntent.addCategory("android.intent.category.LAUNCHER");
                 newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 context.startActivity(newIntent);
           }else{
           	   final Intent newIntent = new Intent(context, MainActivity.class);
           	   newIntent.setAction("android.intent.action.MAIN");
                 newIntent.addCategory("android.intent.category.LAUNCHER");
                 newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 context.startActivity(newIntent);
           }
			
		}else if(action.equals("com.ixderex.qianqian.widget.play")){
			Log.e("widgetplayreceiver", "begin to search song");
			// Binding starts before ids are built, but the connection callback cannot run until
			// this method returns, so ids and index are ready by then.
			bindMusicService();
			title = MusicUtils.getStringPref(TingApplication.getAppContext(), "init_music_title", "");
			artist = MusicUtils.getStringPref(TingApplication.getAppContext(), "init_music_artist", "");
			// A null filter adds no keyword clauses, so only the size and directory filter limits
			// the songs.
			Cursor c = getSongCursor(null);
			ids = getSongListForCursor(c);
			if (c != null) c.close();
			if(ids == null||ids.length == 0) {
				Log.e("widgetplayereceiver","ids is null");
				}
		}else{
		    Log.e("widgetplayreceiver", "onreceiver action:"+action);
		    bindMusicService();
	        title = MusicUtils.getStringPref(TingApplication.getAppContext(), "init_music_title", "");
	        artist = MusicUtils.getStringPref(TingApplication.getAppContext(), "init_music_artist", "");
	        Cursor c = getSongCursor(null);
            ids = getSongListForCursor(c);
            if (c != null) c.close();
        
		}
	}
	/**
	 * With a filter such as "a b", each word becomes a '%key%' argument matched against artist_key
	 * and album_key joined together, one LIKE clause per word. The library's size and directory
	 * filter is then appended, with AND only if clauses are already present.
	 */
	private Cursor getSongCursor(String filter) {
		StringBuilder where = new StringBuilder();
		String[] keywords = null;
		String[] searchWords = null;
		if (null != filter) {
			searchWords = filter.split(" ");
			keywords = new String[searchWords.length];
			Collator col = Collator.getInstance();
			col.setStrength(Collator.PRIMARY);
			for (int i = 0; i < searchWords.length; i++) {
				keywords[i] = '%' + TingMp3DB.keyFor(searchWords[i]) + '%';
			}
			for (int i = 0; i < searchWords.length; i++) {
				where.append(" AND ");
				where.append("artist_key||");
				where.append("album_key LIKE ?");
			}
		}
		
		String filterC = TingMp3DB.filterSizeAndDirs(TingApplication.getAppContext());
		if(!StringUtils.isEmpty(filterC)) {
			if(!StringUtils.isEmpty(where.toString())) {
				where.append(" AND ");
			}
			where.append(filterC);
		}
	    Log.e("widgetplayreceiver", "where:"+where.toString());
		String whereclause = where.toString();
		// This order fixes the order of ids, so index refers to a position in title order.
		String sortOrder = "title_key ASC ";
		String mSongCols[] = new String[] { "_id",
				"title", "title_key",
				"duration", "artist",
				"album", "_size",
				"data_from", "is_played",
				"album_image", "title_letter"};
		LocalController mLocalController = new LocalController(TingApplication.getAppContext());
		Cursor cursor = mLocalController.query(
				TingMp3DB.MusicInfoColumns.getContentUri(), mSongCols, whereclause,
				keywords, sortOrder);
		return cursor;
	}
	/**
	 * Returns null for a null or empty cursor or a missing column. Otherwise it keeps rows with
	 * non-negative ids, and index becomes the position among the kept rows of the last row whose
	 * artist and title match. Example: row ids 5, -1, 9, 12 with the saved song at id 12 give [5,
	 * 9, 12] and index 2.
	 */
	public long[] getSongListForCursor(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0) {
			Log.e("widgetplayerceiver", "the cursor is null");
			return null;
		}
		int len = cursor.getCount();
		int arrlistIndex = 0;
		Log.e("widgetplayereceiver", "len:" + len);
		// Holds every row's id, negatives included; only arrayList feeds the returned array.
		long[] list = new long[len];
		ArrayList<Long> arrayList = new ArrayList<Long>();

		arrayList.clear();
		cursor.moveToFirst();

		int colidx = -1;
		int artistIdx = -1;
		int trackTitleIdx = -1;

		try {
			colidx = cursor.getColumnIndexOrThrow("_id");
			trackTitleIdx = cursor.getColumnIndexOrThrow("title");
			artistIdx = cursor.getColumnIndexOrThrow("artist");
		} catch (IllegalArgumentException ex) {
			return null;
		}

		// Cleared so that a second call does not add to the previous song list.
		mBmmfList1.clear();
		BaiduMp3MusicFile bmmf;
		for (int i = 0; i < len; i++) {
			list[i] = cursor.getLong(colidx);
			bmmf = new BaiduMp3MusicFile();
			bmmf.mDataType = 0;
			bmmf.mIdInMusicInfo = list[i];
			bmmf.mArtistName = cursor.getString(artistIdx);
			bmmf.mTrackName = cursor.getString(trackTitleIdx);
			if (list[i] >= 0) {
				mBmmfList1.add(bmmf);
				arrayList.add(list[i]);
				Log.e("widgetreceiver","bmmf artitst:"+bmmf.mArtistName+" bmmf title:"+bmmf.mTrackName);
				Log.e("widgetreceiver","artist:"+this.artist+" title:"+this.title);
				if(bmmf.mArtistName.equals(this.artist)&&bmmf.mTrackName.equals(this.title))
				{
				    Log.e("widgetreciver","the index :"+arrlistIndex);
					index = arrlistIndex;
				}
				// Counts only kept rows, so index matches positions in the returned array rather
				// than cursor rows.
				arrlistIndex++;
			}

			cursor.moveToNext();
		}

		// The now-playing list is published before the id array is returned.
		setPlayingListAdapter(TingApplication.getAppContext());

		int arrayLen = arrayList.size();
		long[] ls = new long[arrayLen];
		for (int i = 0; i < arrayLen; i++) {
			ls[i] = arrayList.get(i);
		}

		return ls;
	}
	 /**
	  * The same list instance is handed to both the adapter and NowPlaylistSingleton.
	  */
	 private ArrayList<BaiduMp3MusicFile> mBmmfList1 = new ArrayList<BaiduMp3MusicFile>();
	 protected void setPlayingListAdapter(Context context){
	     
	     NowPlaylistSingleton nowPlaylistSingleton = NowPlaylistSingleton.getInstance();
	     // The two int arguments passed with the adapter depend on the current play interface
	     // type.
	     if(MusicUtils.mPlayIterfaceType == 2){
	        nowPlaylistSingleton.setAdapter(
	                new MusicPlaylistItemAdapter(TingApplication.getAppContext(), 
	                        mBmmfList1), 1,5);
	     }
	     else{
	    	 nowPlaylistSingleton.setAdapter(
	                 new MusicPlaylistItemAdapter(TingApplication.getAppContext(), 
	                         mBmmfList1), 0,0);
	     }
	     nowPlaylistSingleton.setBaiduMp3MusicFiles(mBmmfList1);
	 }
	 /**
	  * Shows a toast when the service is unbound or the list is empty. When the requested position
	  * is already current with the same audio id and the queue equals list, it only resumes play.
	  * Otherwise it opens list at position, with negative values raised to 0, and plays.
	  */
	 public void playAllLocal(Context context,long[] list, int position)
		{
		    
			if(mService == null) {
				Log.e("widgetpriovier","the mservice is null");
				String message = "播放服务关闭";
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			
			}else if (list.length == 0||mService == null) {
				Log.e("widgetprovicerplay","+++attempt to play empty song list");
				String message = "播放列表为空的吗";
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				return; // list was empty
			} else {
				try {
					if(mService == null){
						Log.e("widgetprovicerplay", "+++playAllLocal ,the service is null~");
					} else {
						long curid = mService.getAudioId();
						int curpos = mService.getQueuePosition();
						// Checking position != -1 first keeps list[position] from being read with
						// -1; that value skips straight to opening at 0.
						if ((position != -1) && (curpos == position)
								&& (curid == list[position])) {
							long[] playlist = mService.getQueue();
							if (Arrays.equals(list, playlist)) {
								Log.e("widgetprovider", "+++playAllLocal,same list and pos!!");
								mService.play();
								return; // the ids match and are in the same
								// position
							}
						}
						if (position < 0)
							position = 0;
						mService.openAll(list, position);
						mService.play();
					}
				} catch (RemoteException ex) {
					Log.e("widgetprovider", "+++playAllLocal,exception");
				}
			}
		}
}

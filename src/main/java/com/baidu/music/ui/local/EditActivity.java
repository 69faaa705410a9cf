/*
 * Hosts one editing fragment in edit_container, chosen by the local_edit_level extra, and relays
 * external storage events to fragments registered as PlayStateListener. The storage receiver is
 * registered in onStart and unregistered in onStop, and dispatchStorageChangeEvent fans a mount
 * state out to every registered listener.
 */
package com.baidu.music.ui.local;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.baidu.music.ui.BaseFragmentActivity;
import com.baidu.music.ui.listener.PlayStateListener;
import com.baidu.music.ui.local.list.LocalListAddListFragment;
import com.baidu.music.ui.local.list.LocalListAddSongsFragment;
import com.baidu.music.ui.recentonlineplayed.RecentlistEditFragment;
import com.ixderex.mp3.qianqian.android.R;

import java.util.ArrayList;

/*本地音乐列表，删除多选，管理多选用到此Activity，提供添加本地歌单以及recent的全选删除*/
public class EditActivity extends BaseFragmentActivity {

  private int editLevel = 1;
  /**
   * Fragments add themselves in onStart and remove themselves in onStop; null is ignored,
   * duplicates are allowed, and remove drops one occurrence.
   */
  ArrayList<PlayStateListener> listeners = new ArrayList<PlayStateListener>();
  private BroadcastReceiver storageReceiver = new EditStorageReceiver(this);

  // Notifies every registered listener about the new storage mount state.
  void dispatchStorageChangeEvent(boolean mounted, Bundle extras) {
    log("dispatchStorageChangeEvent mounted=" + mounted);
    for (PlayStateListener listener : this.listeners)
      listener.onStorageStateChanged(mounted, null);
  }

  public final void addListener(PlayStateListener listener) {
    if (listener != null)
      this.listeners.add(listener);
   }

  public final void removeListener(PlayStateListener listener) {
    if (listener != null)
      this.listeners.remove(listener);
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, or the platform throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.ui_edit_layout);
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      // A missing key gives 0 from getInt, which falls to default and finishes; e.g. level 2 adds
      // a LocalListAddSongsFragment. Each case passes the whole extras bundle to its fragment as
      // arguments.
      this.editLevel = bundle.getInt("local_edit_level");
      switch (this.editLevel) {
      case 1:
        { // 本地音乐的编辑
          EditFragment fragment = EditFragment.newInstance(0);
          fragment.setArguments(bundle);
          FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
          trans.add(R.id.edit_container, fragment);
          trans.commit();
          break;
        }
      case 2:
        { // 本地歌单歌曲添加
          LocalListAddSongsFragment fragment = new LocalListAddSongsFragment();
          fragment.setArguments(bundle);
          FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
          trans.add(R.id.edit_container, fragment);
          trans.commit();
          break;
        }
      case 3:
        { // 本地歌单
          LocalListAddListFragment fragment = new LocalListAddListFragment();
          fragment.setArguments(bundle);
          FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
          trans.add(R.id.edit_container, fragment);
          trans.commit();
          break;
        }
      case 4:
        { //最近播放编辑
          RecentlistEditFragment fragment = new RecentlistEditFragment();
          fragment.setArguments(bundle);
          FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
          trans.add(R.id.edit_container, fragment);
          trans.commit();
          break;
        }
      default:
        finish();
        break;
      }
    } else
      finish();
    }

  protected void onDestroy() {
    super.onDestroy();
  }

  protected void onPause() {
    super.onPause();
  }

  protected void onResume() {
    super.onResume();
  }

  protected void onStart() {
    super.onStart();
    // The filter covers mounted, unmounted, removed and eject actions; this registration must pair
    // with the unregistration in onStop.
    if (this.storageReceiver != null) {
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
      filter.addAction("android.intent.action.MEDIA_REMOVED");
      filter.addAction("android.intent.action.MEDIA_MOUNTED");
      filter.addAction("android.intent.action.MEDIA_EJECT");
      registerReceiver(this.storageReceiver, filter);
    }
  }

  protected void onStop() {
    if (this.storageReceiver != null)
      unregisterReceiver(this.storageReceiver);
    super.onStop();
  }
}

/*
 * Keeps login listeners behind weak references and fans each login event out to them. addListener
 * skips a listener already present, removeListener drops matching entries, and notifyListeners
 * calls each listener still reachable, passing over entries whose listener was collected.
 */
package com.ixderex.mp3.qianqian.android.login;

import com.ixderex.mp3.qianqian.android.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听器管理
 */
class ListenerManager {
    /**
     * Copy-on-write lets notifyListeners iterate over a snapshot, so a callback that adds or
     * removes listeners does not disturb the loop.
     */
    private CopyOnWriteArrayList<WeakReference<ILoginListener>> mListeners = new CopyOnWriteArrayList<WeakReference<ILoginListener>>();

    public boolean addListener(ILoginListener listener) {
        boolean ret = false;
        if (listener != null) {
            LogUtil.d("addListener listener=" + listener.hashCode() + " size=" + mListeners.size());
            // WeakReference has identity equality, so compare the referents
            boolean exists = false;
            for (WeakReference<ILoginListener> existing : mListeners) {
                if (existing.get() == listener) {
                    exists = true;
                    break;
                }
            }
            // Returns false both for a null listener and for one already registered.
            if (!exists) {
                WeakReference<ILoginListener> ref = new WeakReference<ILoginListener>(listener);
                ret = mListeners.add(ref);
            }
        }
        return ret;
    }

    public boolean removeListener(ILoginListener listener) {
        boolean ret = false;
        if (listener != null) {
            for (Iterator<WeakReference<ILoginListener>> iterator = mListeners.iterator(); iterator
                    .hasNext();) {
                WeakReference<ILoginListener> ref = iterator.next();
                ILoginListener li = ref.get();
                if (listener == li) {
                    // Removal goes through the list, not the iterator, because a
                    // CopyOnWriteArrayList iterator does not support remove; the loop continues
                    // over its snapshot.
                    ret = mListeners.remove(ref);
                }
            }
            LogUtil.d("removeListener listener=" + listener.hashCode() + " size=" + mListeners.size());
        }
        return ret;
    }

    public void notifyListeners(int event, int errorCode, Object obj) {
    	LogUtil.w("notifyListeners size=" + mListeners.size()+" event="+event+" errorCode="+errorCode);
        for (WeakReference<ILoginListener> ref : mListeners) {
            if (ref != null) {
                ILoginListener listener = ref.get();
                if (listener != null) {
                    listener.onLoginEvent(event, errorCode, obj);
                }
            }
        }
    }

    /**
     * Shorthand overloads pass errorCode -1 and a null obj.
     */
    public void notifyListeners(int event) {
        notifyListeners(event, -1, null);
    }

    public void notifyListeners(int event, int errorCode) {
        notifyListeners(event, errorCode, null);
    }
}

/*
 * Records, per activity class, whether that activity is currently in the foreground, and reports
 * the app as foreground when at least one recorded entry is true. Callers record each transition;
 * clear empties the map, so later queries return false.
 */
package com.ixderex.mp3.qianqian.android.download;

import java.util.HashMap;
import java.util.Iterator;

public class AppForgroundHelper {
    
    /**
     * 是否运行在最前台 表示至少一个activity运行在最前台
     */
    public boolean isForgroundApp(){
        Iterator<Boolean> itr = mRecordMap.values().iterator();
        while(itr.hasNext()){
            if(itr.next()){
                return true;
            }
        }
        return false;
    }
    
    public void record(Class ac,boolean onForGround){
        if(ac != null){
            Boolean b = new Boolean(onForGround);
            mRecordMap.put(ac, b);
        }
    }
    
    public void clear(){
        if(mRecordMap != null){
            mRecordMap.clear();
        }
    }
    
    private HashMap<Class,Boolean> mRecordMap = new HashMap<Class,Boolean>();
}

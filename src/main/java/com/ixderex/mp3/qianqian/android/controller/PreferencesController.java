/*
 * Stores the app's settings, login fields, counters and saved lists in one private
 * SharedPreferences file named "setting", with a typed getter and setter for each key. Each setter
 * writes through the single shared Editor and commits at once, so a value is on disk before the
 * call returns. List values such as search history, the hot list and filter directories are
 * flattened into one delimited string on write and split back on read by the static helpers near
 * the end. The helpers getCheckItems and getCheckPathByCheckItem convert between path lists and
 * boolean check arrays. Change listeners are kept in a local list and also registered with the
 * preferences object, and setNightMode additionally calls the local ones directly.
 */
package com.ixderex.mp3.qianqian.android.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import com.ixderex.mp3.qianqian.android.download.DownloadHelper;
import com.ixderex.mp3.qianqian.android.log.LogController;
import com.ixderex.mp3.qianqian.android.utils.FlowRateManagement;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 设置数据的读写类，基于SharedPreferences
 * */

public class PreferencesController {
    /**
     * Keeps strong references to listeners added through addListener; SharedPreferences itself
     * holds registered listeners only weakly, so this list is what keeps them from being collected
     * while registered.
     */
    private ArrayList<OnSharedPreferenceChangeListener> mListeners = new ArrayList<OnSharedPreferenceChangeListener>();

    public static final boolean USE_STREAM =  false;

    // app的版本号
    public static final String BAIDU_MP3_VERSION = "baidu_mp3_version";

    // 登录ptoken
    public static final String USER_LOGIN_PTOKEN = "user_login_ptoken";

    // 登录stoken
    public static final String USER_LOGIN_STOKEN = "user_login_stoken";

    // APP最后一次在后台的更新版本号
    public static final String LATEST_VERSION = "latest_version";

    // 设置是否自动同步歌词和图片
    public static final String AUTO_SYNC_LYRIC_IMAGE = "auto_sync_lyric_image";

    // 设置是否自动下载歌词
    public static final String AUTO_DOWNLOAD_LYRIC = "auto_download_lyric";

    // 设置是否自动下载图片
    public static final String AUTO_DOWNLOAD_IMAGE = "auto_download_image";

    // 设置在线播放时是否要缓冲文件
    public static final String AUTO_DOWNLOAD_PLAY = "auto_download_play";

    // APP 总共的缓存数量
    public static final String TOTAL_CACHE_SIZE = "total_cache_size";

    // APP 用户收听歌曲的总数
    public static final String TOTAL_LISTENED_NUM = "total_listened_num";

    // APP 在线听歌是否启用高品质模式
    public static final String AUTO_HIGH_QUALITY = "auto_high_quality";

    // 是否已下载过高品质歌曲
    public static final String HAVE_DOWNLOADED_HIGH_QUALITY = "have_downloaded_high_quality";

    // 音量引导次数
    public static final String TOTAL_VOLUM_GUIDE_NUM = "total_volum_guide_num";

    // 用户登录状态
    public static final String USER_LOGIN_STATUS = "user_login_status";

    // 用户名字 
    public static final String USER_NAME = "user_name";

    // 用户昵称
    public static final String USER_NICKNAME = "user_nickname";

    // 用户Bduss
    public static final String USER_LOGIN_BDUSS = "user_login_bduss";

    public static final String USER_ID = "user_id";

    public static final String USER_PWD = "user_pwd";

    // 最近添加的歌曲自定义天数
    public static final String RECENTLY_ADDED_DAYS = "recently_added_days";

    // 夜间模式
    public static final String NIGHT_MODE = "night_mode";

    // 存储目录
    public static final String DOWNLOAD_DIRECTORY = "download_directory";

    // 第一次启动
    public static final String FIRST_LAUNCH = "first_launch";

    // 第一次进入播放器
    public static final String FIRST_IN_MUSIC_PLAYER = "first_in_music_player";

    // 第一次进入主页
    public static final String FIRST_IN_HOME_PAGE = "first_in_home_page";

    // 耳机拔出时是否暂停
    public static final String AUTO_PAUSE_HEADPHONE_OUT = "auto_pause_headphone_out";

    public static final String RADIO_REFRESH = "radio_refresh";

    // 摇一摇切歌
    public static final String AUTO_SHAKE_MUSIC = "auto_shake_music";

    // 最小文件筛选大小
    public static final String MUSIC_SIZE_FILTER = "music_size_filter";

    // 上次文件清理时间
    public static final String MUSIC_LAST_CLEAN_TIME = "musci_last_clean_time";

    // 定时关闭值
    public static final String MUSIC_AUTOCLOSE_FILTER = "music_autoclose_filter";

    // 搜索历史
    public static final String SEARCH_HISTORY = "search_history";

    // 热门搜索
    public static final String SEARCH_HOTLIST = "search_hotlist";

    // 文件筛选目录
    public static final String MUSIC_DIRECTORY_FILTER = "music_directory_filter";

    // 用户设置的流量提醒
    public static final String TRAFFIC_REMIND = "traffic_remind";

    // 是否已经设置过流量提醒
    public static final String TRAFFIC_REMIND_CHECK = "traffic_remind_check";

    // 是否仅在WIFI下播放
    public static final String PLAY_IN_WIFI = "play_in_wifi";

    // 是否首次进入电台页面
    public static final String FIRST_IN_RADIO_PAGE = "firt_in_radio_page";

    public static final String WIGHET_FOUR_ONE = "widget_four_one";

    public static final String WIGHET_FOUR_TWO = "widget_four_two";

    public static final String WIGHET_FOUR_FOUR = "widget_four_four";

    public static final String VOTE_ONCE_RECORD = "vote_once_record";

    // 不同分割符所采用的对应分割符
    public static final String SPLIT_CHAR = ";";
    /**
     * Separator for the two search lists: a semicolon plus a newline. Both separators contain no
     * regex metacharacters, which matters because reading uses String.split.
     */
    public static final String SEARCH_SPLIT_CHAR = ";\n";

    // 历史搜索热词的上限
    public static final int MAX_COUNT_HISTORY = 9;	

    /**
     * Paired with ONLINE_LISTEN_STRATEGY_TWO as two int codes, while the stored AUTO_DOWNLOAD_PLAY
     * setting itself is a boolean.
     */
    public static final int ONLINE_LISTEN_STRATEGY_ONE = 0;

    public static final int ONLINE_LISTEN_STRATEGY_TWO = 1;

    /**
     * Returned by getLastCleanTime when no clean time has been stored yet, so callers can tell
     * "never stored" from a real time.
     */
    public static final long DEFAULT_LAST_CLEAN_TIME = -1;

    /**
     * Default for getFilterSize when MUSIC_SIZE_FILTER has never been written.
     */
    public static final long DEFAULT_FILTER_SIZE = 500;

    // 最近添加歌曲的默认天数
    public static final int RECENTLY_ADDED_DAYS_LIMIT = 14; 

    // 默认下载存储路径
    public static final String DEFAULT_DOWNLOAD_DIR = DownloadHelper.DEFAULT_DL_SUBDIR;

    // SharePrefrences对象
    private SharedPreferences mSharedPreferences;

    // SharePrefrences的编辑类
    private Editor mEditor;

    // Preferences静态对象  
    private static PreferencesController mPreferences = null;

    // context上下文
    private Context mContext;


    /**
     * Opens the private "setting" file and creates the one Editor reused by every setter; the
     * Context is kept for the logging call in setNightMode.
     */
    public PreferencesController(Context context) {
        mContext = context;
        mSharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    /**
     * Returns true only if the listener was in the local list; it is unregistered from the
     * preferences object whatever that result.
     */
    public synchronized boolean removeListener(OnSharedPreferenceChangeListener listener) {
        boolean ret = false;
        if(listener != null){
            ret = mListeners.remove(listener);
        }
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
        return ret;
    }

    /**
     * Returns true only when the listener is new to the local list; a repeated add leaves the list
     * unchanged but still registers with the preferences object, where a second registration of
     * the same listener has no further effect.
     */
    public synchronized boolean addListener(OnSharedPreferenceChangeListener listener) {
        boolean ret = false;

        if(listener != null){
            if(!mListeners.contains(listener)){
                ret = mListeners.add(listener);
            }
            mSharedPreferences.registerOnSharedPreferenceChangeListener(listener);
        }
        return ret;
    }

    /**
     * Lazily creates one shared instance; the Context of the first caller is the one kept, and
     * later calls ignore their argument. The constructor is public, so other instances with their
     * own Editor can still exist.
     */
    public static synchronized PreferencesController getPreferences(Context context) {
        if (mPreferences == null) {
            mPreferences = new PreferencesController(context);
        }
        return mPreferences;
    }

    /**
     * Registers only with the preferences object, not the local list, so informListeners never
     * calls this listener directly; it hears only the platform's change callbacks.
     */
    public void setSharePreferencesListener(OnSharedPreferenceChangeListener listener){
        mSharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void delPreferencesListener(OnSharedPreferenceChangeListener listener){
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Generic string setter; the reading side, getString, returns "" for an unset key.
     */
    public void setString(String key, String value) {
        mEditor.putString(key, value);
        mEditor.commit();
    }

    public String getString(String key) {
        return mSharedPreferences.getString(key, "");
    }

    public long getTotalCacheSize() {
        return mSharedPreferences.getLong(TOTAL_CACHE_SIZE, 0);
    }

    public void setTotalCacheSize(long size) {
        mEditor.putLong(TOTAL_CACHE_SIZE, size);
        mEditor.commit();
    }

    public int getTotalMusicListenedNum() {
        return mSharedPreferences.getInt(TOTAL_LISTENED_NUM, 0);
    }

    public void setTotalMusicListenedNum(int num) {
        mEditor.putInt(TOTAL_LISTENED_NUM, num);
        mEditor.commit();
    }

    /**
     * Read, add one, and commit as three separate steps on an unsynchronized method, so two
     * callers running at once can both read the same count. Example: stored 7, one call stores 8.
     */
    public void AddTotalMusicListenedNum() {
        int num = mSharedPreferences.getInt(TOTAL_LISTENED_NUM, 0);
        mEditor.putInt(TOTAL_LISTENED_NUM, num+1);
        mEditor.commit();
    }

    /**
     * Falls back to RECENTLY_ADDED_DAYS_LIMIT, 14 days, when the user never set a value.
     */
    public int getRecentlyAddedDays() {
        return mSharedPreferences.getInt(RECENTLY_ADDED_DAYS, RECENTLY_ADDED_DAYS_LIMIT);
    }

    /**
     * Defaults to 3 when never written, so the count starts at 3 rather than 0.
     */
    public int getTotalUserVolumGuideNum() {
        return mSharedPreferences.getInt(TOTAL_VOLUM_GUIDE_NUM, 3);
    }

    public void setTotalUserVolumGuideNum(int num) {
        mEditor.putInt(TOTAL_VOLUM_GUIDE_NUM, num);
        mEditor.commit();
    }

    public void setRecentlyAddedDays(int limitDays) {
        mEditor.putInt(RECENTLY_ADDED_DAYS, limitDays);
        mEditor.commit();
    }

    /**
     * First-visit flags are ints: an absent key reads as 1, meaning first time, and the matching
     * setter stores 0. There is no setter that turns a flag back to 1.
     */
    public boolean isFirstLaunch(){
        return mSharedPreferences.getInt(FIRST_LAUNCH, 1) == 1;
    }

    public void setFirstLaunch(){
        mEditor.putInt(FIRST_LAUNCH, 0);
        mEditor.commit();
    }

    public boolean isFirstInMusicPlayer(){
        return mSharedPreferences.getInt(FIRST_IN_MUSIC_PLAYER, 1) == 1;
    }

    public void setFirstInMusicPlayer(){
        mEditor.putInt(FIRST_IN_MUSIC_PLAYER, 0);
        mEditor.commit();
    }

    public boolean isFirstInHomepage(){
        return mSharedPreferences.getInt(FIRST_IN_HOME_PAGE, 1) == 1;
    }

    public void setFirstInHomepage(){
        mEditor.putInt(FIRST_IN_HOME_PAGE, 0);
        mEditor.commit();
    }

    /**
     * @param path 指定的存储路径
     */
    public void  setDownloadDirectory(String path) {
        // Empty or null paths are ignored, so the stored directory can never be cleared through
        // this method; only a non-empty path replaces it.
        if(!StringUtils.isEmpty(path)){
            mEditor.putString(DOWNLOAD_DIRECTORY, path);
            mEditor.commit();
        }
    }

    /**
     * @return 返回用户指定的存储路径
     */
    public String getDownloadDirectory() {
        // Returns DownloadHelper's default subdirectory until a path has been stored.
        return mSharedPreferences.getString(DOWNLOAD_DIRECTORY, DEFAULT_DOWNLOAD_DIR);
    }

    public String getAppVersion() {
        // A fixed version string is returned when no version was ever stored.
        return mSharedPreferences.getString(BAIDU_MP3_VERSION, "1.1.0"); 
    }

    /**
     * @param s 设置APP版本号
     */
    public void setAppVersion(String s) {
        // Null or empty input is ignored, so once set the version can only be replaced, not
        // removed.
        if(s != null && s.length() != 0){
            mEditor.putString(BAIDU_MP3_VERSION, s);
            mEditor.commit();
        }
    }

    /**
     * @return 获取当前登录的用户的状态
     */
    public int getLoginLevel() {
        return mSharedPreferences.getInt(USER_LOGIN_STATUS, 0);
    }

    /**
     * @param level 设置当前登录的用户的状态
     */
    public void setLoginLevel(int level) {
        mEditor.putInt(USER_LOGIN_STATUS, level);
        mEditor.commit();
    }

    /**
     * @param s 用户登录的Bduss
     */
    public void setUserBduss(String s) {
        mEditor.putString(USER_LOGIN_BDUSS, s);
        mEditor.commit();
    }

    /**
     * All three login values go into one commit, so they are written together rather than one by
     * one.
     */
    public void setUserBduss(String bduss, String ptoken, String stoken) {
        mEditor.putString(USER_LOGIN_BDUSS, bduss);
        mEditor.putString(USER_LOGIN_PTOKEN, ptoken);
        mEditor.putString(USER_LOGIN_STOKEN, stoken);
        mEditor.commit();
    }

    /**
     * @param s 用户帐号名字信息
     */
    public void setUserName(String s) {
        mEditor.putString(USER_NAME, s);
        mEditor.commit();
    }

    /**
     * @param s 用户id
     */
    public void setUserId(String s) {
        mEditor.putString(USER_ID, s);
        mEditor.commit();
    }

    /**
     * @return 返回用户Bduss
     */
    public String getUserBduss() {
        return mSharedPreferences.getString(USER_LOGIN_BDUSS, "");
    }

    public String getUserPtoken(){
        return mSharedPreferences.getString(USER_LOGIN_PTOKEN, "");
    }

    public String getUserStoken(){
        return mSharedPreferences.getString(USER_LOGIN_STOKEN, "");
    }

    /**
     * @return 返回用户名字信息
     */
    public String getUserName() {
        return mSharedPreferences.getString(USER_NAME, "");
    }

    /**
     * @return 返回用户昵称
     */
    public String getUserNickname(){
        return mSharedPreferences.getString(USER_NICKNAME, "");
    }

    /**
     * @return 返回用户帐号密码
     */
    public String getUserPwd(){
        // Only a reader exists for USER_PWD and USER_NICKNAME in this class; both return "" when
        // the key is absent.
        return mSharedPreferences.getString(USER_PWD, "");
    }

    /**
     * @return 返回用户帐号id
     */
    public String getUserId() {
        return mSharedPreferences.getString(USER_ID, "");
    }

    /**
     * @return 返回版本号
     */
    public String getLatestVersion() {
        return mSharedPreferences.getString(LATEST_VERSION, "1.1.0"); 
    }

    /**
     * @param s 设置最后一次在后台的APP版本号
     */
    public void setLatestVersion(String s) {
        // Same guard as setAppVersion: null or empty strings leave the stored value untouched.
        if(s != null && s.length() != 0){
            mEditor.putString(LATEST_VERSION, s);
            mEditor.commit();
        }
    }

    /**
     * @return 返回是否自动下载歌词
     */
    public boolean getDownLoadLyric() {
        return mSharedPreferences.getBoolean(AUTO_DOWNLOAD_LYRIC, true);
    }

    /**
     * @param s 设置是否自动下载歌词
     */
    public void setDownLoadLyric(boolean s) {
        mEditor.putBoolean(AUTO_DOWNLOAD_LYRIC, s);
        mEditor.commit();
    }

    /**
     * @param s 设置是否自动下载图片
     */
    public void setDownLoadImage(boolean s) {
        mEditor.putBoolean(AUTO_DOWNLOAD_IMAGE, s);
        mEditor.commit();
    }

    /**
     * @return 返回是否自动下载图片
     */
    public boolean getDownLoadImage() {
        return mSharedPreferences.getBoolean(AUTO_DOWNLOAD_IMAGE, true);
    }

    /**
     * @param s 设置是否自动同步歌词和图片
     */
    public void setSyncLyrAndIma(boolean s) {
        mEditor.putBoolean(AUTO_SYNC_LYRIC_IMAGE, s);
        mEditor.commit();
    }

    /**
     * @return 返回是否自动同步歌词和图片
     */
    public boolean getSyncLyrAndIma() {
        return mSharedPreferences.getBoolean(AUTO_SYNC_LYRIC_IMAGE, true);
    }

    /**
     * @param s 设置定时关闭值
     */
    public void setAutoClosetime(long s) {
        mEditor.putLong(MUSIC_AUTOCLOSE_FILTER, s);
        mEditor.commit(); 
    }

    /*
     * @return 获取定时关闭值
     */
    public long getAutoClosetime() {
        // 0 is returned when no timer value was stored.
        return mSharedPreferences.getLong(MUSIC_AUTOCLOSE_FILTER, 0);
    }

    /**
     * 记录用户设置的流量提醒，并同步到FlowRateManagement中
     * @param s 流量提醒值
     */
    public void setTraficRemind(long s) {
        // The old value must be read before the new one is put, otherwise the comparison below
        // would always see equal values.
        long oldvalue = getTraficRemind(); 
        if(oldvalue != s){
            FlowRateManagement.setDealOutFlag(true); // 提醒值变化时重新标记超限处理
        }
        // The limit is pushed to FlowRateManagement on every call, even when unchanged, while the
        // flag above is set only on a change. Example: stored 100, called with 100, so the flag is
        // left alone and the limit is set to 100 again.
        FlowRateManagement.setFlowrateLimit(s); //将值同步到流量管理类
        mEditor.putLong(TRAFFIC_REMIND, s);
        mEditor.commit(); 
    }

    /**
     * @return 获取用户设置的流量提醒值
     */
    public long getTraficRemind() {
        return mSharedPreferences.getLong(TRAFFIC_REMIND, 0);
    }

    /**
     * @param s 在非wifi情况下，用户是否接受了流量提醒
     */
    public void setTraficRemindCkeck(boolean s) {
        mEditor.putBoolean(TRAFFIC_REMIND_CHECK, s);
        mEditor.commit(); 
    }

    /**
     * @return 获取是否流量提醒
     */
    public boolean getTraficRemindCkeck() {
        // Defaults to false until the user has answered the traffic reminder.
        return mSharedPreferences.getBoolean(TRAFFIC_REMIND_CHECK, false);
    }

    /**
     * @param s 是否仅在WIFI下播放
     */
    public void setPlayInWifi(boolean s) {
        mEditor.putBoolean(PLAY_IN_WIFI, s);
        mEditor.commit(); 
    }

    /**
     * @return 获取是否仅在WIFI下播放
     */
    public boolean getPlayInWifi() {
        return mSharedPreferences.getBoolean(PLAY_IN_WIFI, false);
    }

    //夜间模式 
    public void setNightMode(boolean s){
        // The logging event is sent before the write, so it is recorded even if the commit fails.
        LogController.createInstance(mContext).pvListClicked("nmc");

        mEditor.putBoolean(NIGHT_MODE, s);
        mEditor.commit();

        // Local listeners are called directly after the commit, in addition to any callback the
        // preferences object itself sends for the change.
        informListeners(mSharedPreferences,NIGHT_MODE);
    }

    /**
     * Walks the list by index and calls each listener in the order it was added; a listener that
     * adds or removes listeners while being called changes the list mid-loop.
     */
    private void informListeners(SharedPreferences sharedPreferences,String string) {
        for(int i = 0 ;i<mListeners.size();i++){
            OnSharedPreferenceChangeListener listener = mListeners.get(i);
            listener.onSharedPreferenceChanged(sharedPreferences, string);
        }	
    }

    public boolean getNightMode(){
        return  mSharedPreferences.getBoolean(NIGHT_MODE, false);
    }

    // 获取在线播放时是否缓冲
    public boolean getOnlineListenStrategy(){
        return mSharedPreferences.getBoolean(AUTO_DOWNLOAD_PLAY, false);
    }

    // 设置在线播放时是否缓冲
    public void setOnlineListenStrategy(boolean s){
        mEditor.putBoolean(AUTO_DOWNLOAD_PLAY, s);
        mEditor.commit();
    }

    // 设置摇一摇播放列表的随机功能
    public void setShakeMusicStatus(boolean s){
        mEditor.putBoolean(AUTO_SHAKE_MUSIC, s);
        mEditor.commit();
    }

    // 获取摇一摇随机的配置信息
    public boolean getShakeMusicStatus(){
        // Shake-to-switch defaults to on, unlike most boolean settings here, which default to
        // false.
        return mSharedPreferences.getBoolean(AUTO_SHAKE_MUSIC, true);
    }

    public void setPauseOnHedPhoOut(boolean s){
        mEditor.putBoolean(AUTO_PAUSE_HEADPHONE_OUT, s);
        mEditor.commit();
    }

    public boolean getPauseOnHedPhoOut(){
        return mSharedPreferences.getBoolean(AUTO_PAUSE_HEADPHONE_OUT, false);
    }

    public long getFilterSize(){
        return mSharedPreferences.getLong(MUSIC_SIZE_FILTER, DEFAULT_FILTER_SIZE);
    }

    // 设置筛选值
    public void setFilterSize(long s){
        mEditor.putLong(MUSIC_SIZE_FILTER, s);
        mEditor.commit();
    }

    public long getLastCleanTime(){
        return mSharedPreferences.getLong(MUSIC_LAST_CLEAN_TIME, DEFAULT_LAST_CLEAN_TIME);
    }

    // 设置上次的清理时间
    public void setLastCleanTime(long s){

        mEditor.putLong(MUSIC_LAST_CLEAN_TIME, s);
        mEditor.commit();
    }

    //清理历史搜索热词
    public void clearSearchHistory(){
        // Stores an empty string, which getSearchHistory turns into a null list rather than an
        // empty one.
        mEditor.putString(SEARCH_HISTORY, "");
        mEditor.commit();
    }

    /**
     * The list is stored as given, with no trimming to MAX_COUNT_HISTORY; an entry containing
     * ";\n" would come back as two entries.
     */
    public void setSearchHistory(List<String> s){ 
        String value = covertArraysToString(s, SEARCH_SPLIT_CHAR);
        mEditor.putString(SEARCH_HISTORY, value);
        mEditor.commit();
    }

    /**
     * Returns null, not an empty list, when nothing is stored or the history was cleared.
     */
    public ArrayList<String> getSearchHistory(){ 
        String res = mSharedPreferences.getString(SEARCH_HISTORY, "");
        return covertStringToArrays(res, SEARCH_SPLIT_CHAR);
    }

    public void setSearchHotlist(ArrayList<String> s){
        String value = covertArraysToString(s, SEARCH_SPLIT_CHAR);
        mEditor.putString(SEARCH_HOTLIST, value);
        mEditor.commit();
    }

    public ArrayList<String> getSearchHotlist(){
        ArrayList<String>  s;
        String res = mSharedPreferences.getString(SEARCH_HOTLIST, "");

        // An empty stored value yields five fixed default entries, so after clearSearchHotlist
        // this method returns those defaults again.
        if(StringUtils.isEmpty(res)){
            s = new ArrayList<String>();
            s.add("陈奕迅");
            s.add("周杰伦");
            s.add("张靓颖");
            s.add("曲婉婷");
            s.add("凤凰传奇");
        }else{
            s = covertStringToArrays(res, SEARCH_SPLIT_CHAR);
        }
        return s;
    }

    public void clearSearchHotlist(){
        mEditor.putString(SEARCH_HOTLIST, "");
        mEditor.commit();
    }

    // 获取过滤目录
    public  ArrayList<String> getFilterPaths(){
        // Filter directories use the plain ";" separator; null is returned when none are stored.
        String res = mSharedPreferences.getString(MUSIC_DIRECTORY_FILTER, "");
        return covertStringToArrays(res, SPLIT_CHAR);
    }

    // 获取过滤目录（返回与传入的list有交集的列表）
    public  ArrayList<String> getFilterPaths(ArrayList<String> c){
        ArrayList<String> res1 = c;
        String res = mSharedPreferences.getString(MUSIC_DIRECTORY_FILTER, "");
        ArrayList<String> res2 = covertStringToArrays(res, SPLIT_CHAR);
        // Returns only stored directories that also appear in c, in stored order, or null when
        // either side is empty or nothing matches.
        return findOverLapString(res1, res2);
    }

    // 设置过滤目录
    public void setFilterPaths(ArrayList<String> s){
        String value = covertArraysToString(s, SPLIT_CHAR);
        mEditor.putString(MUSIC_DIRECTORY_FILTER, value);
        mEditor.commit();
    }

    // 将字符串数组转化成字符串
    public static String covertArraysToString(List<String> s, String split){
        if(s == null || s.size() == 0){
            return "";
        }
        StringBuilder strBuf = new StringBuilder();
        for(String temp:s){
            strBuf.append(temp + split);
        }
        return strBuf.toString();
    }

    // 将字符串转化成字符串集合
    public static  HashSet<String>  covertStringToSetString(String s, String split){

        HashSet<String> res = null;
        // Returns null, not an empty set, for empty input or an empty separator.
        if(StringUtils.isEmpty(s) || StringUtils.isEmpty(split)){
            return null;
        }

        String[] strArr =s.split(split); 
        if(strArr == null || strArr.length == 0){
            return null;
        }
        // Empty pieces are skipped and duplicates collapse, so "a;;a;" with ";" yields the set
        // {a}.
        res = new HashSet<String>();
        for(int i = 0; i < strArr.length; i++){
            String temp = strArr[i];
            if(!StringUtils.isEmpty(temp)){
                res.add(temp);
            }
        }
        return res;
    }

    // 将字符串拆分成字符串列表
    public static ArrayList<String> covertStringToArrays(String s, String split){
        ArrayList<String> res = null;
        // Returns null for empty input or an empty separator, which every list getter above passes
        // straight to its caller.
        if(s == null || s.length() == 0 || split == null || split.length() == 0){
            return res;
        }
        // split treats the separator as a regex and drops trailing empty pieces. Example:
        // "a;\nb;\n" with ";\n" gives ["a","b"].
        String[] strArr =s.split(split); 
        if(s == null || strArr.length == 0){
            return res;
        }
        res = new ArrayList<String>();
        for(int i = 0; i < strArr.length; i++){
            String temp = strArr[i];
            // Empty pieces from doubled separators are dropped, so ";a;;b" with ";" still yields
            // ["a","b"].
            if(temp != null && temp.length() != 0){
                res.add(temp);
            }
        }
        return res;
    }

    // 查找重叠的字符列表
    public static ArrayList<String> findOverLapString(ArrayList<String> c, ArrayList<String> b){
        // Order and duplicates in the result come from b, not c: each non-empty item of b is kept
        // when c contains it.
        ArrayList<String> res1 = c;
        ArrayList<String> res2 = b;

        ArrayList<String> res = null;
        if(res1 == null || res1.size() == 0){
            return res;
        }
        if(res2 == null || res2.size() == 0){
            return res;
        }

        res = new ArrayList<String>();
        for(String temp: res2){
            if(temp != null && temp.length() != 0){
                // contains uses equals, so paths must match exactly. Example: c=["x","y"],
                // b=["y","z"] gives ["y"].
                if(res1.contains(temp)){
                    res.add(temp);
                }
            }
        }

        // An empty result is turned into null, so callers check for null rather than size zero.
        if(res.size() == 0){
            res = null;
        }
        return res;
    }

    // 获得目录列表中每项是否被选中
    public static boolean[] getCheckItems(ArrayList<String> c, ArrayList<String> d){
        // The array has one slot per item of c, true where d contains that item. Example:
        // c=["/a","/b"], d=["/b"] gives [false, true]. A null d leaves every slot false; an empty
        // or null c returns null.
        boolean[] checkItems = null;
        ArrayList<String> res1 = c;
        ArrayList<String> res2 = d;
        if(res1 == null || res1.size() == 0){
            return checkItems;
        } else{
            int len = res1.size();
            checkItems = new boolean[len];
            for(int i = 0; i < len; i++){
                String temp = res1.get(i);
                if(res2 != null && res2.contains(temp)){
                    checkItems[i] = true;
                } else{
                    checkItems[i] = false;
                }
            }
        }
        return checkItems;
    }

    //根据list和选择列表获得对应的item array
    public ArrayList<String> getCheckPathByCheckItem(String[] pathsArray, boolean[] checkItems){
        ArrayList<String> checkArrList = null;
        if(checkItems == null || pathsArray == null){
            return null;
        } else{
            // The loop runs over checkItems, so pathsArray must be at least as long or indexing
            // fails; the two arrays are matched by position.
            int len = checkItems.length;
            checkArrList = new ArrayList<String>();
            for(int i = 0; i < len; i++){
                if(checkItems[i] == true){
                    checkArrList.add(pathsArray[i]);
                }
            }
        }
        return checkArrList;
    }

    // 获得是否选择了高品的模式,默认为false
    public boolean getHighQualityStrategy(){
        return mSharedPreferences.getBoolean(AUTO_HIGH_QUALITY, false);
    }

    // 设置启动高品模式的开关
    public void setHighQualityStrategy(boolean b){
        mEditor.putBoolean(AUTO_HIGH_QUALITY, b);
        mEditor.commit();
    }

    public boolean getRadioRefresh(){
        return mSharedPreferences.getBoolean(RADIO_REFRESH, false);
    }

    public void setRadioRefresh(){
        // Each call flips the stored boolean rather than setting a value; readers only see that it
        // changed, starting from false.
        mEditor.putBoolean(RADIO_REFRESH, !mSharedPreferences.getBoolean(RADIO_REFRESH, false));
        mEditor.commit();
    }

    public boolean getWighet_4_2_exist(){
        return mSharedPreferences.getBoolean(WIGHET_FOUR_TWO, false);
    }

    public void setWighet_4_2_exist(boolean b){
        mEditor.putBoolean(WIGHET_FOUR_TWO, b);
        mEditor.commit();
    }

    public boolean getWighet_4_4_exist(){
        return mSharedPreferences.getBoolean(WIGHET_FOUR_FOUR, false);
    }

    public void setWighet_4_4_exist(boolean b){
        mEditor.putBoolean(WIGHET_FOUR_FOUR, b);
        mEditor.commit();
    }

    public boolean getWighet_4_1_exist(){
        return mSharedPreferences.getBoolean(WIGHET_FOUR_ONE, false);
    }

    public void setWighet_4_1_exist(boolean b){
        mEditor.putBoolean(WIGHET_FOUR_ONE, b);
        mEditor.commit();
    }

    public boolean haveDownloadedHigh(){
        return mSharedPreferences.getBoolean(HAVE_DOWNLOADED_HIGH_QUALITY, false);
    }

    public void setHaveDownloadedHigh(boolean b){
        mEditor.putBoolean(HAVE_DOWNLOADED_HIGH_QUALITY, b);
        mEditor.commit();
    }

    public boolean isFirstInRadiopage(){
        // Same int-flag scheme as isFirstLaunch: absent reads as 1, setFirstInRadiopage stores 0.
        return mSharedPreferences.getInt(FIRST_IN_RADIO_PAGE, 1) == 1;
    }

    public void setFirstInRadiopage(){
        mEditor.putInt(FIRST_IN_RADIO_PAGE, 0);
        mEditor.commit();
    }

    public boolean haveVoteOnceRecord(){
        // False until setVoteOnceRecord(true) has been called.
        return mSharedPreferences.getBoolean(VOTE_ONCE_RECORD, false);	
    }

    public void setVoteOnceRecord(boolean b){
        mEditor.putBoolean(VOTE_ONCE_RECORD, b);
        mEditor.commit();
    }
}

package com.ixderex.mp3.qianqian.android.service;

import com.ixderex.mp3.qianqian.android.service.IMusicPlayCallback;

/**
 * The binder of MusicPlayService: what the screens, the widgets and MusicUtils call.
 */
interface IMusicPlayService {
    boolean isPlaying();
    boolean isStopped();
    long getSongId();
    boolean isIdle();
    boolean isPaused();
    void play();
    void pause();
    void stop();
    void openAll(in long[] list, int position);
    void openAllMyfav(in long[] list, int position, String from);
    void openRadio(long itemId, long mid1, String from);
    void openAllUrls(in long[] list, int position, String from);
    void openSearch(in long[] list, int position);
    String getPath();
    long[] getQueue();
    int getQueuePosition();
    long getAudioId();
    String getAudioName();
    String getArtistName();
    String getAlbumName();
    void next(boolean force);
    void setPlayPos(int pos);
    boolean isRecentlyPlaylist();
    void setRecentlyPlaylist(boolean isRecentlyPlaylist);
    void prev();
    int getPlayMode();
    void setPlayMode(int mode);
    long position();
    long duration();
    long getDownloadProgress();
    long seek(long whereto);
    boolean setNormalMode();
    boolean setRepeatOneMode();
    boolean setRepeatAllMode();
    boolean setShuffleMode();
    int removeAudioArray(int first, int last, int playListType);
    int removeAudios(in long[] list, int playListType);
    String getLyricPath(long songId);
    String[] getLyricSentences();
    void addToPlayList(in long[] list, int position);
    long[] getFromTimes();
    long[] getToTimes();
    void openPos(int position);
    boolean getServiceState();
    void setServiceState(boolean b);
    void addMyfavSong();
    String getImagePath();
    void cacheFlowImages();
    int getLyricState();
    void searchLyric(long songId);
    void insertToDownloadList();
    int getDownloadState();
    int getFavriteState();
    void delMyfavSong();
    void registerCallback(IMusicPlayCallback cb);
    void unregisterCallback(IMusicPlayCallback cb);
    boolean isPlayRadio();
    boolean isPlayLocal();
    void openPath(String path);
    int getSessionId();
    void searchPicLyric(String songName, String artistName);
    String getRealUrl();
    String getShowUrl();
    boolean isHighQuality();
    boolean preDownloadCheck();
    void notifyChange(String what);
}

package com.ixderex.mp3.qianqian.android.object;

public class BaiduMp3MusicFile {
}

package com.ixderex.mp3.qianqian.android.service;

/**
 * Buffering events the play service sends to its bound screens while a stream loads.
 */
interface IMusicPlayCallback {
    void onBufferingBegin();
    void onBufferingUpdate(int percent);
    void onBufferingEnd();
}

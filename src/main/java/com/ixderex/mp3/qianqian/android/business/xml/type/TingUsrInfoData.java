/*
 * Flat record of user profile fields, all strings. Each field starts as an empty string rather
 * than null, so string methods work on fields that were never filled.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class TingUsrInfoData implements BaseObject {
    public String mErrno = "";
    public String mBdName = "";
    public String mNickName = "";
    public String mUserType = "";
    public String mGender = "";
    public String mAvatarBig = "";
    public String mAvatarMini = "";
    public String mTingAge = "";
    public String mTingLevel = "";
    public String mTingMoney = "";
    public String mSongfavNum = "";
    public String mAlbumFavNum = "";
    public String mDiyFavNum = "";
    public String mNoticeCount = "";
    public String mIntro = "";
    public String mTingCount = "";
}

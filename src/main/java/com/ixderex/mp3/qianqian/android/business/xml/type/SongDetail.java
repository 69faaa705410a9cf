/*
 * Holds one song's metadata as strings plus the SongUrlDetail entries appended through addItem.
 * getItems returns those entries as the live list.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class SongDetail implements BaseObject {
    /** 高质 */
    public static final String HIGH_QUALITY = "1";
    /** 错误号 */
    public String mErrno = "";
    /** 歌曲id */
    public String mSongId;
    public String mTitle;
    public String mAuthor;
    public String mAlbumTitle;
    public String mLrcLink;
    public String mPicSmall;
    public String mPicBig;
    public String mPicRadio;
    /**
     * Stored as text like HIGH_QUALITY, so comparing the two needs equals rather than ==.
     */
    public String mHaveHigh;
    public String mResource_type;
    public String mHashCode;

    /**
     * Created empty in the constructor and not reassigned anywhere in this class.
     */
    public ArrayList<SongUrlDetail> mSongUrls;

    public SongDetail() {
        mSongUrls = new ArrayList<SongUrlDetail>();
    }

    public void addItem(SongUrlDetail data) {
        mSongUrls.add(data);
    }

    public ArrayList<SongUrlDetail> getItems() {
        return mSongUrls;
    }

}

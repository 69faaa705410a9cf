/*
 * Vote entry record made up of an int id and five strings, without the BaseObject interface.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

public class VoteItemData {
    public int mId;
    public String mTitle;
    public String mDesc;
    public String mBackpic;
    public String mDuration;
    public String mStatus;
}

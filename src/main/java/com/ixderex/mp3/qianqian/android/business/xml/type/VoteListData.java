/*
 * Holds header text fields that start as empty strings and the VoteItemData entries added in
 * order.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

public class VoteListData implements BaseObject {

    /** 错误码 */
    public String mErrorCode = "";
    /** 头图片url */
    public String mHeadImageUrl = "";

    /** 头描述 */
    public String mDesc = "";
    public ArrayList<VoteItemData> mItems;

    public VoteListData() {
        mItems = new ArrayList<VoteItemData>();
    }

    public void addItem(VoteItemData item) {
        mItems.add(item);
    }

    public ArrayList<VoteItemData> getItems() {
        return mItems;
    }

    /**
     * Counts entries and returns 0 if mItems was set to null. For example, after two addItem calls
     * on a new object it returns 2.
     */
    public int size() {
        return mItems == null ? 0 : mItems.size();
    }
}

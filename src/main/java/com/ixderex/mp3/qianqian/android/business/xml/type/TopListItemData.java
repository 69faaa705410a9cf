/*
 * One list entry of four string fields, collected by TopListData in mItems.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class TopListItemData implements BaseObject {
	public String mBillId;

	public String mName;

	public String mIsArtist;

	public String mInCata;
}

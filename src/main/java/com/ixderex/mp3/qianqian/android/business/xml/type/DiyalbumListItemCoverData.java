/*
 * Plain holder with two strings and two int fields. mWidth and mHeight are 0 until assigned.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class DiyalbumListItemCoverData implements BaseObject{
	public String mIsList;
	public int mWidth;
	public int mHeight;
	public String mUrl;
}

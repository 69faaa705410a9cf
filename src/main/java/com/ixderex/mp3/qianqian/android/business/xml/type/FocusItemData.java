/*
 * Holds one focus entry: two strings, two int fields that default to 0, and two more strings.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class FocusItemData implements BaseObject{

	public String mImageUrl;
	public String mImageDescription;
	public int mIsPublish;
	public int mType;
	public String mCode;
	public String mLink;
	
	/**
	 * Lists all six fields in declaration order for logging; a null string prints as "null".
	 */
	@Override
	public String toString() {
		return "FocusItemData [mImageUrl=" + mImageUrl
				+ ", mImageDescription=" + mImageDescription + ", mIsPublish="
				+ mIsPublish + ", mType=" + mType + ", mCode=" + mCode
				+ ", mLink=" + mLink + "]";
	}

}

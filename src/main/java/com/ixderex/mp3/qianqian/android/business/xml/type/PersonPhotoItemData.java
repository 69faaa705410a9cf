/*
 * One picture record. Width and height stay as text and need parsing before use as sizes.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

/**
 * 艺人写真的图片
 */
public class PersonPhotoItemData implements BaseObject {

	public String mPicUrl;
	
	public String mAuthor;
	
	public String mWidth;
	
	public String mHeight;

}

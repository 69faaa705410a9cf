/*
 * Pairs album-style header fields with an ordered list of PersonPhotoItemData pictures, so one
 * object carries both the header and its photos. Pictures are appended with addItem.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

import java.util.ArrayList;

/**
 * 艺人写真的头属性
 */
public class PersonPhotoListItemData implements BaseObject {
	
	public String mTitle;
	
	public String mAuthor;
	
	public String mAlbumId;
	
	public String mPicSmall;
	
	public String mPicBig;
	
	public String mInfo;
	
	public String mSongsTotal;
	
	public String mPublishTime;
	
	public String mArtistTingUid;
	
	
	public ArrayList<PersonPhotoItemData> mItems;
	
	public PersonPhotoListItemData() {
		mItems = new ArrayList<PersonPhotoItemData>();
		
	}
	
	public void addItem(PersonPhotoItemData item) {
		mItems.add(item);
	}
	
	/**
	 * Returns the live list rather than a copy.
	 */
	public ArrayList<PersonPhotoItemData> getItems() {
		return mItems;
	}

}

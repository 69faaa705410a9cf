/*
 * Flat record of one singer's details. Every field is a string, so the totals and the birth value
 * arrive unparsed and must be converted by the caller.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class SingerDetails implements BaseObject {

	public String mName;
	
	public String mImageMiddle;
	
	public String mImageSmall;
	
	public String mTingUid;
	
	public String mArea;
	
	public String mSongsTotal;
	
	public String mAlbumsTotal;
	
	public String mSingerStar;
	
	public String mSingerBirth;
	
	public String mCountry;
	
	public String mCompany;
	

}

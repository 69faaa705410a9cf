/*
 * Result holder whose only state is one error code string.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class AddOrCancelFavResult implements BaseObject{

	public String mErrorCode;

}

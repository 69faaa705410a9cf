package com.ixderex.mp3.qianqian.android.xmlparser.type;

/**
 * Marker for every object a parser returns (the business/xml types and VoteDetailListData).
 */
public interface BaseObject {
}

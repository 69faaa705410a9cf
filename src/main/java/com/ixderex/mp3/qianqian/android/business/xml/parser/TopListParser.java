/*
 * Builds a TopListData from a chart-list XML reply with two sections. Each catalog text in
 * catalog_list goes into mCatalogs, and each bill in bill_list becomes a TopListItemData added to
 * the result. The inCatalogList and inBillList flags pick the section a start tag belongs to, and
 * the tlid reference marks an open bill. End tags commit each bill and close the sections, and the
 * list attribute of each section tag is stored. An XmlPullParserException is caught and printed,
 * and the partial result is returned.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.TopListData;
import com.ixderex.mp3.qianqian.android.business.xml.type.TopListItemData;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserError;
import com.ixderex.mp3.qianqian.android.xmlparser.exception.XmlParserParseException;
import com.ixderex.mp3.qianqian.android.xmlparser.parser.BaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TopListParser extends BaseParser<TopListData> {
	
	private final boolean DEBUG = false;
	private final String TAG = "DiyalbumListParser";

	@Override
	protected TopListData parseInner(XmlPullParser xpp) throws IOException,
			XmlPullParserException, XmlParserError, XmlParserParseException {
		showLog("+++parse name:" + xpp.getName());
		TopListData tld = new TopListData();
		// Non-null only between a bill start tag and its end tag; tags inside bill_list but
		// outside a bill are ignored.
		TopListItemData tlid = null;
		boolean inCatalogList=false;
		boolean inBillList=false;
		try {
			int token = xpp.getEventType();
			
			//下面的这句很重要，可以过掉"<?xml version="1.0" encoding="UTF-8"?>"等类似标签，否则getName会取不到值
			xpp.nextTag();
			
			while (token != XmlPullParser.END_DOCUMENT){

				String tagname = xpp.getName();
				switch(token){
				case XmlPullParser.START_DOCUMENT:
					showLog("+++START_DOCUMENT,parse name:" + xpp.getName());
					break;
				case XmlPullParser.START_TAG:
					showLog("+++START_TAG,parse name:" + xpp.getName());
					if(inCatalogList){
						if (tagname.equalsIgnoreCase("catalog")){
							tld.mCatalogs.add(xpp.nextText());
														
						}
					}else if(inBillList){

					if(tlid == null){
							// bill is compared with case, unlike the other tags here, so a Bill
							// start tag opens no item.
							if(tagname.equals("bill")){
								tlid = new TopListItemData();
						}
					}else{
							if (tagname.equalsIgnoreCase("bill_id")){
								tlid.mBillId = xpp.nextText();

							} else if(tagname.equalsIgnoreCase("name")){
								tlid.mName = xpp.nextText();

							} else if(tagname.equalsIgnoreCase("in_cata")){
								tlid.mInCata = xpp.nextText();

							} else if(tagname.equalsIgnoreCase("is_artist")){
								tlid.mIsArtist = xpp.nextText();

					}				
						
					}
				

					} else{
						
						 if(tagname.equalsIgnoreCase("catalog_list")){
							// getAttributeValue gives null when the list attribute is absent.
							tld.mCatalogIsList = xpp.getAttributeValue(null, "list");
							// Opening either section clears the other flag, so only one section is
							// read at a time.
							inCatalogList=true; 
							inBillList=false;
						} else if(tagname.equalsIgnoreCase("bill_list")){
							tld.mBillIsList = xpp.getAttributeValue(null, "list");
							inCatalogList=false;
							inBillList=true;
							
						}
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					showLog("+++END_DOCUMENT,parse name:" + xpp.getName());
					break;
				case XmlPullParser.END_TAG:
					showLog("+++END_TAG,parse name:" + xpp.getName());
					if(inBillList){
						if (tagname.equalsIgnoreCase("bill")){
							if(tlid != null){
								// An item is added when its bill closes, so its fields are kept in
								// whatever order they appear; a bill_list with three bill elements
								// yields three items.
								tld.addItem(tlid);
							}
							tlid = null;
				
						}else if(tagname.equalsIgnoreCase("bill_list")){
							inBillList=false;
						}
					
					}else{
						if(inCatalogList){
							if(tagname.equalsIgnoreCase("catalog_list")){
								inCatalogList=false;
							}
						}
					}
			
					break;
				}
				token = xpp.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return tld;
	}
	
	private void showLog(String msg){
	}
	
}

/*
 * Turns a JSON vote response string into a VoteListData holding the header fields and one
 * VoteItemData per element of the content array. It returns null on empty input, on error code
 * 22001, on an empty content array, or on any exception.
 */
package com.ixderex.mp3.qianqian.android.business.xml.parser;

import com.ixderex.mp3.qianqian.android.business.xml.type.VoteItemData;
import com.ixderex.mp3.qianqian.android.business.xml.type.VoteListData;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteDataParser {

	public VoteListData parseVoteList(String result) {
		VoteListData vld = new VoteListData();
		try {
			if (StringUtils.isEmpty(result)) {
				return null;
			}

			JSONObject jsonObj = new JSONObject(result);

			VoteItemData item;
			vld.mErrorCode = jsonObj.getString("error_code");
			if(vld.mErrorCode.equals("22001")){
				return null;
			}
			
			vld.mHeadImageUrl = jsonObj.getString("backpic");
			vld.mDesc = jsonObj.getString("desc");
			
			// getString and getJSONArray throw on a missing key, and the catch below turns that
			// into null. The optInt and optString calls in the loop instead yield 0 or an empty
			// string.
			JSONArray voteJsonArray = jsonObj.getJSONArray("content");
			if (voteJsonArray == null || voteJsonArray.length() <= 0) {
				return null;
			}

			JSONObject obj;
			for (int i = 0; i < voteJsonArray.length(); i++) {
				obj = voteJsonArray.getJSONObject(i);
				if (obj == null) {
					break;
				}
				item = new VoteItemData();
				item.mId = obj.optInt("id");
				item.mTitle = obj.optString("title");
				item.mBackpic = obj.optString("backpic");
				item.mDesc = obj.optString("desc");
				item.mStatus = obj.optString("status");
				item.mDuration = obj.optString("time");
				
				vld.addItem(item);
			}

		} catch (Exception e) {
			e.printStackTrace();
			vld = null;
		}
		
		return vld;

	}
}

/*
 * Turns vote ranking JSON into a VoteDetailListData. parseVoteList reads artist rows with name and
 * avatar plus song rows; parseVoteForSinggerList reads only artist id, vote and rate from the
 * result array. Both treat empty input, error_code 22001 or an empty artist array as no data.
 */
package com.ixderex.mp3.qianqian.android.business.json.parser;

import com.ixderex.mp3.qianqian.android.business.json.type.VoteDetailArtistItemData;
import com.ixderex.mp3.qianqian.android.business.json.type.VoteDetailListData;
import com.ixderex.mp3.qianqian.android.business.json.type.VoteDetailSongItemData;
import com.ixderex.mp3.qianqian.android.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteDetailListParser {

	/**
	 * Returns null on empty input, error code 22001, an empty artist array or any exception, which
	 * includes a missing error_code, artist or song key because getString and getJSONArray throw
	 * there.
	 */
	public VoteDetailListData parseVoteList(String result) {
		VoteDetailListData vdld = new VoteDetailListData();
		try {
			if (StringUtils.isEmpty(result)) {
				vdld = null;
			} else {
				JSONObject jsonObj = new JSONObject(result);
				vdld.mErrorCode = jsonObj.getString("error_code");
				if (vdld.mErrorCode.equals("22001")) {
					vdld = null;
				} else {
					// Artist
					JSONArray artistJsonArray = jsonObj.getJSONArray("artist");
					if (artistJsonArray == null || artistJsonArray.length() <= 0) {
						vdld = null;
					} else {
						for (int i = 0; i < artistJsonArray.length(); i++) {
							JSONObject artist_obj = artistJsonArray.getJSONObject(i);
							if (artist_obj == null) {
								break;
							}

							VoteDetailArtistItemData artistItem = new VoteDetailArtistItemData();// 补充数据

							// optLong and optString fall back to 0 and an empty string, so missing
							// fields still yield a row.
							artistItem.mTing_uid = artist_obj.optLong("ting_uid");
							artistItem.mName = artist_obj.optString("name");
							// The mini avatar field is filled from the avatar_middle key.
							artistItem.mAvatar_mini = artist_obj.optString("avatar_middle");
							artistItem.mVote = artist_obj.optString("vote");
							artistItem.mRate = artist_obj.optString("rate");
							vdld.addItem(artistItem);
						}
					}

					// Song
					JSONArray songJsonArray = jsonObj.getJSONArray("song");
					if (artistJsonArray == null || artistJsonArray.length() <= 0) {
						vdld = null;
					} else {
						for (int i = 0; i < songJsonArray.length(); i++) {
							JSONObject song_obj = songJsonArray.getJSONObject(i);
							if (song_obj == null) {
								break;
							}

							VoteDetailSongItemData songItem = new VoteDetailSongItemData();// 补充数据

							songItem.mSong_id = song_obj.optLong("song_id");
							songItem.mTitle = song_obj.optString("title");
							songItem.mAuthor = song_obj.optString("author");
							// Songs go to mSongItems through the song overload of addItem.
							vdld.addItem(songItem);
						}
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			vdld = null;
		}
		return vdld;
	}
	
	/**
	 * Returns null for empty input, error code 22001 or an empty result array, but on an exception
	 * returns the object with mArtistItems set to null, so callers must check both.
	 */
	public VoteDetailListData parseVoteForSinggerList(String result) {
		VoteDetailListData vdld = new VoteDetailListData();
		try {
			if (StringUtils.isEmpty(result)) {
				vdld = null;
			} else {
				JSONObject jsonObj = new JSONObject(result);
				vdld.mErrorCode = jsonObj.getString("error_code");
				if (vdld.mErrorCode.equals("22001")) {
					vdld = null;
				} else {
					// Artist
					JSONArray artistJsonArray = jsonObj.getJSONArray("result");
					if (artistJsonArray == null || artistJsonArray.length() <= 0) {
						vdld = null;
					} else {
						for (int i = 0; i < artistJsonArray.length(); i++) {
							JSONObject artist_obj = artistJsonArray.getJSONObject(i);
							if (artist_obj == null) {
								break;
							}

							VoteDetailArtistItemData artistItem = new VoteDetailArtistItemData();// 补充数据

							// Only id, vote and rate are read here, so mName and mAvatar_mini stay
							// null.
							artistItem.mTing_uid = artist_obj.optLong("ting_uid");
							artistItem.mVote = artist_obj.optString("vote");
							artistItem.mRate = artist_obj.optString("rate");
							vdld.addItem(artistItem);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			vdld.mArtistItems = null;
		}

		return vdld;
	}
}

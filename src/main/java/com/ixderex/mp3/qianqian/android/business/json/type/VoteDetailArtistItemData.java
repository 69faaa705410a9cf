package com.ixderex.mp3.qianqian.android.business.json.type;

public class VoteDetailArtistItemData {
	
	public long mTing_uid;// 歌手ID

	public String mName;// 歌手名称

	public String mAvatar_mini;// 头像

	public String mVote;// 获得票数

	public String mRate;// 票数上升百分比

}

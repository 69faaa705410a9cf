/*
 * Holds the string values of an app version check behind getters and setters. elementValueString
 * is set only by the constructor and has no setter, so it stays fixed after construction.
 */
package com.ixderex.mp3.qianqian.android.business.xml.type;

import com.ixderex.mp3.qianqian.android.xmlparser.type.BaseObject;

public class CheckAppVersionType implements BaseObject {
	private String versionString; // 版本号
	private String nameString; // 安装包名称
	private String pubDateString; // 更新的时间
	private String whatNewsString; // 更新的内容
	private String descriptionString; // 描述
	private String mDownUrl; // 下载的地址
	/**
	 * Unlike the fields above, erroNumber and elementValueString have no descriptive comment;
	 * erroNumber is read and written through getErroNumber and setErroNumber.
	 */
	private String erroNumber;
	private String elementValueString;

	/**
	 * The constructor sets only elementValueString; the version, name, date, news, description,
	 * URL and error fields stay null until their setters run.
	 */
	public CheckAppVersionType(String elementValue) {
		super();
		this.elementValueString = "";
		this.elementValueString = elementValue;
	}

	public String getDownUrl() {
		return mDownUrl;
	}

	public void setDownUrl(String mDownUrl) {
		this.mDownUrl = mDownUrl;
	}

	public String getErroNumber() {
		return erroNumber;
	}

	public void setErroNumber(String erroNumber) {
		this.erroNumber = erroNumber;
	}

	public String getElementValueString() {
		return elementValueString;
	}

	public void setVersion(String version) {
		this.versionString = version;
	}

	public String getVersion() {
		return versionString;
	}

	public void setName(String name) {
		this.nameString = name;
	}

	public String getName() {
		return nameString;
	}

	public void setPubDate(String pubDate) {
		this.pubDateString = pubDate;
	}

	public String getPubDate() {
		return pubDateString;
	}

	public void setWhatNews(String whatNews) {
		this.whatNewsString = whatNews;
	}

	public String getWhatNews() {
		return whatNewsString;
	}

	public void setDescription(String description) {
		this.descriptionString = description;
	}

	public String getDescription() {
		return descriptionString;
	}
}

/*
 * Serializable record of one software recommendation with id, title, description, picture, version
 * and link, exposed as public fields and through getters and setters. equals compares the five
 * text fields but not id, while hashCode uses only id. toString renders all six fields as JSON.
 */
package com.baidu.music.ui.setting.recommend.po;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 软件推荐数据类
 */
public class SoftwareRecommendPo implements Serializable {
	
	/**
	 * Serialized instances stay readable only while this value is unchanged.
	 */
	private static final long serialVersionUID = -4366540278413981925L;
	public Integer id;
	public String title;
	public String desc;
	public String pic;
	public String version;
	public String link;
	
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		} else if (object == null) {
			return false;
		} else if (!(object instanceof SoftwareRecommendPo)) {
			return false;
		}
		SoftwareRecommendPo other = (SoftwareRecommendPo) object;
		// A field that is null here but set on the other object makes them unequal; for example, a
		// null title against "A" returns false at once.
		if (title == null && other.title != null)
			return false;
		else if (desc == null && other.desc != null)
			return false;
		else if (pic == null && other.pic != null)
			return false;
		else if (link == null && other.link != null)
			return false;
		else if (version == null && other.version != null)
			return false;
		else if ((title == null || title.equals(other.title)) && (desc == null || desc.equals(other.desc))
				&& (pic == null || pic.equals(other.pic)) && (link == null || link.equals(other.link))
				&& (version == null || version.equals(other.version))) {
			// Reached when each field is either null on both sides or equal, so null matches only
			// null; id plays no part.
			return true;
		}
		// Any field set here that differs from the other's, or that is null there, ends here.
		return false;
	}
	
	public String getDesc() {
		return desc;
	}

	public Integer getId() {
		return id;
	}

	public String getLink() {
		return link;
	}

	public String getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}
	
	public String getVersion() {
		return version;
	}

	@Override
	public int hashCode() {
		// Depends on id alone, so id must be set before the object is hashed; a null id cannot be
		// unboxed.
		return id.hashCode();
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public void setLink(String link) {
		this.link = link;
	}
	
	public void setPic(String pic) {
		this.pic = pic;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		// JSON of the set fields in declaration order; null fields are left out.
		JSONObject json = new JSONObject();
		// A JSONException from put is swallowed, so the string holds whatever was added before it.
		try {
			json.put("id", id);
			json.put("title", title);
			json.put("desc", desc);
			json.put("pic", pic);
			json.put("version", version);
			json.put("link", link);
		} catch (JSONException e) {
		}
		return json.toString();
	}
}

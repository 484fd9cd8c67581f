/*
 * Holds one feed advertisement as four strings (picture, description, type, link). Each starts as
 * "", so a getter gives null only after its setter was passed null; being Serializable, the object
 * fits in an Intent extra.
 */
package com.solrifen.njau.activity.activities;

import java.io.Serializable;

/**
 * The advertisement shown above the feed.
 */
public class ADEntity implements Serializable {
	private String image = "";
	private String desc = "";
	private String type = "";
	private String url = "";

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

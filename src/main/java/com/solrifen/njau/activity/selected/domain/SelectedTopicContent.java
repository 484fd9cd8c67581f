package com.solrifen.njau.activity.selected.domain;

import java.io.Serializable;

/**
 * One block of a featured topic: "1" HTML text, "2" an image (contentValue) with its large version.
 */
public class SelectedTopicContent implements Serializable {
	private String contentType = "";
	private String contentValue = "";
	private String maxImgUrl = "";

	public SelectedTopicContent(String contentType, String contentValue, String maxImgUrl) {
		this.contentType = contentType;
		this.contentValue = contentValue;
		this.maxImgUrl = maxImgUrl;
	}

	public String getContentType() {
		return contentType;
	}

	public String getContentValue() {
		return contentValue;
	}

	public String getMaxImgUrl() {
		return maxImgUrl;
	}
}

package com.solrifen.njau.activity.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Unread flag of one circle chat ("1" unread), stored by FinalDb under the circle id. The two lists
 * only carry the DataWorkTask 142 query and its answer; FinalDb does not store them.
 */
public class MTalkNoReadEntity implements Serializable {
	// FinalDb key: the circle id
	private String id;
	private String noRead = "";
	private List<String> circleIdList;
	private List<String> circleNoReadList;

	public void setIdCircle(String idCircle) {
		this.id = idCircle;
	}

	public String getNoRead() {
		return noRead;
	}

	public void setNoRead(String noRead) {
		this.noRead = noRead;
	}

	public List<String> getCircleIdList() {
		return circleIdList;
	}

	public void setCircleIdList(List<String> circleIdList) {
		this.circleIdList = circleIdList;
	}

	public List<String> getCircleNoReadList() {
		return circleNoReadList;
	}

	public void setCircleNoReadList(List<String> circleNoReadList) {
		this.circleNoReadList = circleNoReadList;
	}
}

/*
 * Pairs a circle ID, fixed at construction, with a last-update time that stays "" until
 * setTimeStamp runs. Being Serializable, it can be passed wherever a Serializable is expected.
 */
package com.solrifen.njau.common.data.entity;

import java.io.Serializable;

/**
 * The last update time kept for one circle (DataWorkTask 109/126).
 */
public class GroupEntity implements Serializable {
	private String groupID = "";
	private String timeStamp = "";

	public GroupEntity(String groupID) {
		this.groupID = groupID;
	}

	public String getGroupID() {
		return groupID;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
}

package com.solrifen.njau.activity.entity;

import java.io.Serializable;

/**
 * A circle named in a "joined circles" feed item (DynamicCircleEntity.lce).
 */
public class CircleEntity implements Serializable {
	private String circleId = "";
	private String circleName = "";

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}
}

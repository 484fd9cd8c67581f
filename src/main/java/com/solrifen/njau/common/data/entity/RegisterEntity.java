package com.solrifen.njau.common.data.entity;

import java.io.Serializable;

/**
 * The time the school list was last fetched (DataWorkTask 114/115).
 */
public class RegisterEntity implements Serializable {
	// getTimeStamp reads the same value
	private String mTimeStamp = "";

	public String getmTimeStamp() {
		return mTimeStamp;
	}

	public void setmTimeStamp(String mTimeStamp) {
		this.mTimeStamp = mTimeStamp;
	}

	public String getTimeStamp() {
		return mTimeStamp;
	}
}

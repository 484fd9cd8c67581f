package com.solrifen.njau.activity.entity;

import java.io.Serializable;

/**
 * A notice kept by FinalDb to count the unread ones.
 */
public class NoticeEntity implements Serializable {
	// FinalDb key (0 until stored)
	private int id;
	private String idNotice = "";

	public String getIdNotice() {
		return idNotice;
	}

	public void setIdNotice(String idNotice) {
		this.idNotice = idNotice;
	}
}

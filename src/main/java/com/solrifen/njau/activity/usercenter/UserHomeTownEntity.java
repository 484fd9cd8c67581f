package com.solrifen.njau.activity.usercenter;

import java.io.Serializable;

/**
 * A place in the hometown picker: a province (group) or one of its cities (child). pcode is the
 * place's code; a group's pcode keys its children.
 */
public class UserHomeTownEntity implements Serializable {
	private String name = "";
	private String pcode = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}

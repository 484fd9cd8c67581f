/*
 * Holds five text fields of a user's sign-up details as a plain bean. It is Serializable, so it
 * can be passed as an Intent extra. Each field starts as an empty string rather than null, and the
 * setters store whatever they are given, null included.
 */
package com.solrifen.njau.activity.movement;

import java.io.Serializable;

/**
 * The sign-up data a user gave for events, prefilled in the join form.
 */
public class PersonalData implements Serializable {
	private String realName = "";
	private String tel = "";
	private String address = "";
	private String qq = "";
	private String email = "";

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}

/*
 * Holds a user's profile as strings with getters and setters. Every field starts as "", so a user
 * built without a value still gives a non-null string. schoolName and nameDepartment have only
 * setters here, so the code shown cannot read them back.
 */
package com.solrifen.njau.activity.entity;

import java.io.Serializable;

/**
 * A user as shown in feed avatars, join lists and visitor rows. Parsed by DynamicUtil.resolveUser;
 * stored by FinalDb inside the feed entities.
 */
public class UserEntity implements Serializable {
	/**
	 * The key other screens pass on; the friends tab turns it into a chat's talkCode and builds
	 * the conversation's messageId from it.
	 */
	private String codeUser = "";
	private String nameUser = "";
	private String iconUser = "";
	private String codeSex = "";
	private String schoolName = "";
	private String nameDepartment = "";
	/**
	 * Copied unchanged into chat rows, where a non-empty value decides whether a medal image is
	 * shown.
	 */
	private String userCertifyUrl = "";

	public String getCodeUser() {
		return codeUser;
	}

	public void setCodeUser(String codeUser) {
		this.codeUser = codeUser;
	}

	public String getNameUser() {
		return nameUser;
	}

	public void setNameUser(String nameUser) {
		this.nameUser = nameUser;
	}

	public String getIconUser() {
		return iconUser;
	}

	public void setIconUser(String iconUser) {
		this.iconUser = iconUser;
	}

	public String getCodeSex() {
		return codeSex;
	}

	public void setCodeSex(String codeSex) {
		this.codeSex = codeSex;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setNameDepartment(String nameDepartment) {
		this.nameDepartment = nameDepartment;
	}

	public String getUserCertifyUrl() {
		return userCertifyUrl;
	}

	public void setUserCertifyUrl(String userCertifyUrl) {
		this.userCertifyUrl = userCertifyUrl;
	}
}

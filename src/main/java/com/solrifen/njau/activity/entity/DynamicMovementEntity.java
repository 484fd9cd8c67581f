/*
 * Holds one event feed item: the acting user's details, the event's id, name and poster, and its
 * source. All values are strings, set and read one at a time with no conversion. Every field
 * starts as an empty string, so a getter returns "" rather than null unless a setter stored null.
 * Unlike the post and mention items, this class has no list fields.
 */
package com.solrifen.njau.activity.entity;

import java.io.Serializable;

/**
 * Feed item about an event (feedType 108, 110, 111, 208, 210, 211).
 */
public class DynamicMovementEntity implements Serializable {
	/**
	 * A text copy of the type with only a setter. It is not linked to the int feedType of
	 * DynamicParentEntity.
	 */
	private String feedType = "";
	private String codeUser = "";
	private String nameUser = "";
	private String iconUser = "";
	/**
	 * A text timestamp. The long sort key lives on DynamicParentEntity and is set separately.
	 */
	private String timestamp = "";
	private String idActivity = "";
	private String nameActivity = "";
	/**
	 * A single poster string, whereas post items split this into posterNum and posterMinURI.
	 */
	private String poster = "";
	private String codeSex = "";
	private String movementSrc = "";
	private String nameSchool = "";
	private String nameDepartment = "";
	private String userCertifyUrl = "";

	public void setFeedType(String feedType) {
		this.feedType = feedType;
	}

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

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getIdActivity() {
		return idActivity;
	}

	public void setIdActivity(String idActivity) {
		this.idActivity = idActivity;
	}

	public String getNameActivity() {
		return nameActivity;
	}

	public void setNameActivity(String nameActivity) {
		this.nameActivity = nameActivity;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getCodeSex() {
		return codeSex;
	}

	public void setCodeSex(String codeSex) {
		this.codeSex = codeSex;
	}

	public String getMovementSrc() {
		return movementSrc;
	}

	public void setMovementSrc(String movementSrc) {
		this.movementSrc = movementSrc;
	}

	public void setNameSchool(String nameSchool) {
		this.nameSchool = nameSchool;
	}

	public String getNameDepartment() {
		return nameDepartment;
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

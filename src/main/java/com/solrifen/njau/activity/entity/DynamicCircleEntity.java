/*
 * Holds one circle feed item: the acting user's details, one circle's id, name, icon and source,
 * and a list of circles in lce. Each value is set and read on its own through a setter and a
 * getter. String fields start as empty strings and lce starts as an empty ArrayList, so getters
 * return non-null values unless a setter was given null.
 */
package com.solrifen.njau.activity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Feed item about a circle (feedType 101-103, 201-203) or about circles the user joined (113,
 * with lce).
 */
public class DynamicCircleEntity implements Serializable {
	/**
	 * A text copy of the type that can only be set. The int feedType on DynamicParentEntity is a
	 * separate field that nothing here updates.
	 */
	private String feedType = "";
	private String codeUser = "";
	private String nameUser = "";
	private String iconUser = "";
	private String timestamp = "";
	private String idCircle = "";
	private String nameCircle = "";
	private String iconCircle = "";
	private String codeSex = "";
	private String circleSrc = "";
	private String nameSchool = "";
	private String nameDepartment = "";
	private String userCertifyUrl = "";
	private String iconProduct = "";
	/**
	 * Created empty, unlike the mention lists of the other feed items, so the result of getLce can
	 * be iterated without a null check. setLce swaps in the caller's list rather than copying from
	 * it, and getLce returns that same list, so the caller and this entity share one list object.
	 */
	private List<CircleEntity> lce = new ArrayList<CircleEntity>();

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

	public String getIdCircle() {
		return idCircle;
	}

	public void setIdCircle(String idCircle) {
		this.idCircle = idCircle;
	}

	public String getNameCircle() {
		return nameCircle;
	}

	public void setNameCircle(String nameCircle) {
		this.nameCircle = nameCircle;
	}

	public String getIconCircle() {
		return iconCircle;
	}

	public void setIconCircle(String iconCircle) {
		this.iconCircle = iconCircle;
	}

	public String getCodeSex() {
		return codeSex;
	}

	public void setCodeSex(String codeSex) {
		this.codeSex = codeSex;
	}

	public String getCircleSrc() {
		return circleSrc;
	}

	public void setCircleSrc(String circleSrc) {
		this.circleSrc = circleSrc;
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

	public void setIconProduct(String iconProduct) {
		this.iconProduct = iconProduct;
	}

	public List<CircleEntity> getLce() {
		return lce;
	}

	public void setLce(List<CircleEntity> lce) {
		this.lce = lce;
	}
}

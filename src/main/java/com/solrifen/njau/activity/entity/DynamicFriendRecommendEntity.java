/*
 * Holds one friend feed item: the acting user in codeUser, nameUser, iconUser and codeSex, a
 * second user in the new* fields, city and school text, and a list of users in lue. Values pass
 * through the setters and getters unchanged. String fields start empty and lue starts as an empty
 * ArrayList, so nothing reads back as null unless a setter stores null.
 */
package com.solrifen.njau.activity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Feed item recommending a friend (104, 204) or listing whom a user followed (112; lue holds them).
 */
public class DynamicFriendRecommendEntity implements Serializable {
	private String feedType = "";
	private String codeUser = "";
	private String nameUser = "";
	private String iconUser = "";
	private String timestamp = "";
	/**
	 * The new* fields describe a user other than the one in codeUser and nameUser. When no such
	 * user is set, they read back as empty strings.
	 */
	private String newCodeUser = "";
	private String newNameUser = "";
	private String newCodeSex = "";
	private String newIconUser = "";
	private String nameSchool = "";
	private String nameDepartment = "";
	private String city = "";
	/**
	 * school is a separate field from nameSchool. Each has its own setter, and neither is copied
	 * into the other.
	 */
	private String school = "";
	private String codeSex = "";
	private String more = "";
	private String recommendSrc = "";
	private String userCertifyUrl = "";
	/**
	 * getLue returns this list itself, so items added through the result land in this entity.
	 * setLue replaces the list object rather than copying its contents.
	 */
	private List<UserEntity> lue = new ArrayList<UserEntity>();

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

	public String getNewCodeUser() {
		return newCodeUser;
	}

	public void setNewCodeUser(String newCodeUser) {
		this.newCodeUser = newCodeUser;
	}

	public String getNewNameUser() {
		return newNameUser;
	}

	public void setNewNameUser(String newNameUser) {
		this.newNameUser = newNameUser;
	}

	public String getNewCodeSex() {
		return newCodeSex;
	}

	public void setNewCodeSex(String newCodeSex) {
		this.newCodeSex = newCodeSex;
	}

	public String getNewIconUser() {
		return newIconUser;
	}

	public void setNewIconUser(String newIconUser) {
		this.newIconUser = newIconUser;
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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getCodeSex() {
		return codeSex;
	}

	public void setCodeSex(String codeSex) {
		this.codeSex = codeSex;
	}

	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}

	public void setRecommendSrc(String recommendSrc) {
		this.recommendSrc = recommendSrc;
	}

	public String getUserCertifyUrl() {
		return userCertifyUrl;
	}

	public void setUserCertifyUrl(String userCertifyUrl) {
		this.userCertifyUrl = userCertifyUrl;
	}

	public List<UserEntity> getLue() {
		return lue;
	}

	public void setLue(List<UserEntity> lue) {
		this.lue = lue;
	}
}

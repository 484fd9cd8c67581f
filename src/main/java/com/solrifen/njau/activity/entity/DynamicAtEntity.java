/*
 * Holds one mention feed item as plain strings plus a list of mentions. Values go in through the
 * setters and come back through the getters without any conversion. Every String field starts as
 * an empty string, so its getter returns "" rather than null unless a setter stored null. Only
 * atList starts as null.
 */
package com.solrifen.njau.activity.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Feed item telling that the user was mentioned (feedType 403, 404).
 */
public class DynamicAtEntity implements Serializable {
	private String codeSex = "";
	private String codeUser = "";
	private String content = "";
	/**
	 * Kept as text and set only through its setter. It is separate from the int feedType of
	 * DynamicParentEntity, and nothing here keeps the two in step.
	 */
	private String feedType = "";
	private String userCertifyUrl = "";
	private String iconUser = "";
	private String idObject = "";
	private String nameObject = "";
	private String nameSchool = "";
	private String nameDepartment = "";
	private String nameUser = "";
	private String source = "";
	private String timestamp = "";
	/**
	 * Not initialised, so getAtList returns null until setAtList runs, and callers must check for
	 * null before iterating. Serializing this entity also writes the list's AtListEntity elements,
	 * so they must be serializable too.
	 */
	private List<AtListEntity> atList;
	private String iconProduct = "";

	public String getCodeSex() {
		return codeSex;
	}

	public void setCodeSex(String codeSex) {
		this.codeSex = codeSex;
	}

	public String getCodeUser() {
		return codeUser;
	}

	public void setCodeUser(String codeUser) {
		this.codeUser = codeUser;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFeedType(String feedType) {
		this.feedType = feedType;
	}

	public String getUserCertifyUrl() {
		return userCertifyUrl;
	}

	public void setUserCertifyUrl(String userCertifyUrl) {
		this.userCertifyUrl = userCertifyUrl;
	}

	public String getIconUser() {
		return iconUser;
	}

	public void setIconUser(String iconUser) {
		this.iconUser = iconUser;
	}

	public String getIdObject() {
		return idObject;
	}

	public void setIdObject(String idObject) {
		this.idObject = idObject;
	}

	public String getNameObject() {
		return nameObject;
	}

	public void setNameObject(String nameObject) {
		this.nameObject = nameObject;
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

	public String getNameUser() {
		return nameUser;
	}

	public void setNameUser(String nameUser) {
		this.nameUser = nameUser;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Returns the stored list itself, not a copy, so edits made through the result change this
	 * entity.
	 */
	public List<AtListEntity> getAtList() {
		return atList;
	}

	public void setAtList(List<AtListEntity> atList) {
		this.atList = atList;
	}

	public String getIconProduct() {
		return iconProduct;
	}

	public void setIconProduct(String iconProduct) {
		this.iconProduct = iconProduct;
	}
}

/*
 * Holds one paper plane as a plain bean: each field but flag has a getter and a setter that store
 * and return the value as given, while flag can only be set. The String fields start as "" and id
 * and flag as 0, and no setter derives one field from another.
 */
package com.solrifen.njau.activity.entity;

import java.io.Serializable;

/**
 * A paper plane, thrown or caught. readflag is "noread" for an arrived plane not yet opened and
 * "read" once opened. Travels in Intents and is stored by FinalDb (sortTime is the sorting column).
 */
public class PaperFlyEntity implements Serializable {
	// FinalDb key (0 until stored)
	private int id;
	/**
	 * Any string is accepted; nothing here limits it to the two values named above or moves it
	 * from one to the other.
	 */
	private String readflag = "";
	private String paperPlaneId = "";
	private String codeUser = "";
	private String nameUser = "";
	private String iconUser = "";
	private String codeSex = "";
	private String nameSchool = "";
	private String nameDepartment = "";
	/**
	 * Text with no unit or number check.
	 */
	private String distance = "";
	private String message = "";
	private String acceptTime = "";
	/**
	 * Set apart from acceptTime; neither setter fills the other.
	 */
	private String sortTime = "";
	// "1" thrown, "2" caught
	private String flyType = "";
	// "6" when blown into the microphone
	private String flyTime = "";
	private String latitude = "";
	private String longitude = "";
	/**
	 * Write-only here: setFlag stores it, but the class has no getter for it.
	 */
	private int flag;

	public int getId() {
		return id;
	}

	/**
	 * Overwrites the key directly; nothing checks that it is positive or unique.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getReadflag() {
		return readflag;
	}

	/**
	 * Accepts null like every setter here, so a later getReadflag can return null instead of "".
	 */
	public void setReadflag(String readflag) {
		this.readflag = readflag;
	}

	public String getPaperPlaneId() {
		return paperPlaneId;
	}

	public void setPaperPlaneId(String paperPlaneId) {
		this.paperPlaneId = paperPlaneId;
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

	public String getCodeSex() {
		return codeSex;
	}

	public void setCodeSex(String codeSex) {
		this.codeSex = codeSex;
	}

	public String getNameSchool() {
		return nameSchool;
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

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAcceptTime() {
		return acceptTime;
	}

	public void setAcceptTime(String acceptTime) {
		this.acceptTime = acceptTime;
	}

	public String getSortTime() {
		return sortTime;
	}

	public void setSortTime(String sortTime) {
		this.sortTime = sortTime;
	}

	public String getFlyType() {
		return flyType;
	}

	public void setFlyType(String flyType) {
		this.flyType = flyType;
	}

	public String getFlyTime() {
		return flyTime;
	}

	/**
	 * Stores any string; nothing in this class reacts to "6" or any other value.
	 */
	public void setFlyTime(String flyTime) {
		this.flyTime = flyTime;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}

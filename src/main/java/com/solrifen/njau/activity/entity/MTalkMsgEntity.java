/*
 * Carries one circle chat message as a plain bean: fields are stored and returned exactly as set,
 * Strings start as "" and the int and boolean fields as 0 and false. The time field has two pairs
 * of accessors, getmTime/setmTime and getTime/setTime, that read and write the same value. id has
 * no accessors and nextMessage has a setter only. No setter derives one field from another, so
 * messageId is not built here from idCircle.
 */
package com.solrifen.njau.activity.entity;

import java.io.Serializable;

/**
 * One message of a circle chat (messageId = idCircle + user token). Also used as the query of
 * DataWorkTask 143/145, where mTime is the paging bound. Travels in broadcasts and is stored by
 * FinalDb.
 */
public class MTalkMsgEntity implements Serializable {
	// FinalDb key (0 until stored)
	private int id;
	private String messageId = "";
	private String idCircle = "";
	private String talkCode = "";
	private String talkName = "";
	private String talkSex = "";
	private String talkIcon = "";
	private String userCertifyUrl = "";
	private String friendCode = "";
	// sort and paging key; getmTime/setmTime name the same value
	private String time = "";
	private String timestamp = "";
	private String message = "";
	/**
	 * Write-only in this class: setNextMessage stores it but no getter reads it back.
	 */
	private String nextMessage = "";
	private String locaPath = "";
	private String idFile = "";
	/**
	 * Text with no unit check; not tied to type by any code here.
	 */
	private String audioTime = "";
	private String type = "";
	/**
	 * Coordinates stay as text with no parsing or range check.
	 */
	private String latitude = "";
	private String longitude = "";
	private String numVersion = "";
	private String os = "";
	private String platform = "";
	private String operator = "";
	/**
	 * A String flag, unlike the int isUser below; no particular value is enforced.
	 */
	private String isCircleOwner = "";
	/**
	 * Default 0 until setIsUser runs.
	 */
	private int isUser;
	/**
	 * Default 0; independent of sendsuccessflag, which no setter updates alongside it.
	 */
	private int msgSendStatus;
	private boolean sendsuccessflag;
	/**
	 * Default false; changed only through setLoadImg.
	 */
	private boolean loadImg;

	public String getMessageId() {
		return messageId;
	}

	/**
	 * Accepts null like every setter here; the getter then returns null rather than "".
	 */
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getIdCircle() {
		return idCircle;
	}

	public void setIdCircle(String idCircle) {
		this.idCircle = idCircle;
	}

	public String getTalkCode() {
		return talkCode;
	}

	public void setTalkCode(String talkCode) {
		this.talkCode = talkCode;
	}

	public String getTalkName() {
		return talkName;
	}

	public void setTalkName(String talkName) {
		this.talkName = talkName;
	}

	public String getTalkSex() {
		return talkSex;
	}

	public void setTalkSex(String talkSex) {
		this.talkSex = talkSex;
	}

	public String getTalkIcon() {
		return talkIcon;
	}

	public void setTalkIcon(String talkIcon) {
		this.talkIcon = talkIcon;
	}

	public String getUserCertifyUrl() {
		return userCertifyUrl;
	}

	public void setUserCertifyUrl(String userCertifyUrl) {
		this.userCertifyUrl = userCertifyUrl;
	}

	public String getFriendCode() {
		return friendCode;
	}

	public void setFriendCode(String friendCode) {
		this.friendCode = friendCode;
	}

	/**
	 * Same field as getTime: after setmTime("1500"), getTime() also returns "1500", and a later
	 * setTime overwrites the paging bound.
	 */
	public String getmTime() {
		return time;
	}

	public void setmTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Replaces the value getmTime returns, so setting it on a query object moves the paging bound
	 * too.
	 */
	public void setTime(String time) {
		this.time = time;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNextMessage(String nextMessage) {
		this.nextMessage = nextMessage;
	}

	public String getLocaPath() {
		return locaPath;
	}

	public void setLocaPath(String locaPath) {
		this.locaPath = locaPath;
	}

	public String getIdFile() {
		return idFile;
	}

	public void setIdFile(String idFile) {
		this.idFile = idFile;
	}

	public String getAudioTime() {
		return audioTime;
	}

	public void setAudioTime(String audioTime) {
		this.audioTime = audioTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getNumVersion() {
		return numVersion;
	}

	public void setNumVersion(String numVersion) {
		this.numVersion = numVersion;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getIsCircleOwner() {
		return isCircleOwner;
	}

	public void setIsCircleOwner(String isCircleOwner) {
		this.isCircleOwner = isCircleOwner;
	}

	public int getIsUser() {
		return isUser;
	}

	public void setIsUser(int isUser) {
		this.isUser = isUser;
	}

	public int getMsgSendStatus() {
		return msgSendStatus;
	}

	public void setMsgSendStatus(int msgSendStatus) {
		this.msgSendStatus = msgSendStatus;
	}

	public boolean isSendsuccessflag() {
		return sendsuccessflag;
	}

	public void setSendsuccessflag(boolean sendsuccessflag) {
		this.sendsuccessflag = sendsuccessflag;
	}

	public boolean isLoadImg() {
		return loadImg;
	}

	public void setLoadImg(boolean loadImg) {
		this.loadImg = loadImg;
	}
}

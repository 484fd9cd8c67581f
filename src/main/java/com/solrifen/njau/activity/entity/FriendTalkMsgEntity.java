/*
 * Carries one one-to-one chat message as a plain bean with no logic of its own. Every field except
 * id has a getter and a setter that store and return the value as given. The String fields start
 * as "" and the int and boolean fields as 0 and false, so a fresh instance reads as empty with
 * send status 0 until callers fill it. Nothing here keeps related fields in step, such as type
 * with message, audioTime or locaPath, or msgSendStatus with sendsuccessflag; callers set each
 * one.
 */
package com.solrifen.njau.activity.entity;

import java.io.Serializable;

/**
 * One message of a one-to-one chat. talkCode is the sender, friendCode the other side; talkName,
 * talkIcon, sex and userCertifyUrl describe the conversation partner. Travels in broadcasts and is
 * stored by FinalDb.
 */
public class FriendTalkMsgEntity implements Serializable {
	// FinalDb key (0 until stored)
	private int id;
	/**
	 * No format is checked; any string, including null passed to the setter, is kept as is.
	 */
	private String messageId = "";
	// "1" text, "2" image, "3" voice
	private String type = "";
	private String message = "";
	// sort and paging key (epoch ms as text)
	private String time = "";
	/**
	 * Independent of time; neither setter touches the other field.
	 */
	private String timestamp = "";
	private String talkCode = "";
	private String friendCode = "";
	private String talkName = "";
	private String talkIcon = "";
	private String sex = "";
	private String userCertifyUrl = "";
	// "1" reply to a paper plane, "2" greeting
	private String extensionType = "";
	/**
	 * This and the next two fields are set independently of extensionType; no setter checks that
	 * they agree with it.
	 */
	private String extensionId = "";
	private String extensionContent = "";
	private String extensionTime = "";
	/**
	 * Kept as text with no unit or range check.
	 */
	private String audioTime = "";
	private String locaPath = "";
	private String idFile = "";
	/**
	 * Coordinates stay as strings; nothing here parses or validates them, so an unset message
	 * reports "".
	 */
	private String latitude = "";
	private String longitude = "";
	private String numVersion = "";
	private String os = "";
	private String platform = "";
	private String operator = "";
	// 1 when the current user wrote it
	private int isUser;
	// 0 sent, 1 uploading, 2 sending, 3 failed
	private int msgSendStatus;
	/**
	 * Not derived from msgSendStatus: a status of 3 can coexist with true here unless callers keep
	 * the two in step.
	 */
	private boolean sendsuccessflag;
	/**
	 * Default false; only setLoadingImg changes it.
	 */
	private boolean loadingImg;

	public String getMessageId() {
		return messageId;
	}

	/**
	 * Like every setter here, this accepts null, after which the getter returns null instead of
	 * the "" default.
	 */
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTalkCode() {
		return talkCode;
	}

	public void setTalkCode(String talkCode) {
		this.talkCode = talkCode;
	}

	public String getFriendCode() {
		return friendCode;
	}

	public void setFriendCode(String friendCode) {
		this.friendCode = friendCode;
	}

	public String getTalkName() {
		return talkName;
	}

	public void setTalkName(String talkName) {
		this.talkName = talkName;
	}

	public String getTalkIcon() {
		return talkIcon;
	}

	public void setTalkIcon(String talkIcon) {
		this.talkIcon = talkIcon;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUserCertifyUrl() {
		return userCertifyUrl;
	}

	public void setUserCertifyUrl(String userCertifyUrl) {
		this.userCertifyUrl = userCertifyUrl;
	}

	public String getExtensionType() {
		return extensionType;
	}

	public void setExtensionType(String extensionType) {
		this.extensionType = extensionType;
	}

	public String getExtensionId() {
		return extensionId;
	}

	public void setExtensionId(String extensionId) {
		this.extensionId = extensionId;
	}

	public String getExtensionContent() {
		return extensionContent;
	}

	public void setExtensionContent(String extensionContent) {
		this.extensionContent = extensionContent;
	}

	public String getExtensionTime() {
		return extensionTime;
	}

	public void setExtensionTime(String extensionTime) {
		this.extensionTime = extensionTime;
	}

	public String getAudioTime() {
		return audioTime;
	}

	public void setAudioTime(String audioTime) {
		this.audioTime = audioTime;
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

	public int getIsUser() {
		return isUser;
	}

	/**
	 * Default 0, so a new message counts as not written by the current user until this is set to
	 * 1.
	 */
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

	public boolean isLoadingImg() {
		return loadingImg;
	}

	public void setLoadingImg(boolean loadingImg) {
		this.loadingImg = loadingImg;
	}
}

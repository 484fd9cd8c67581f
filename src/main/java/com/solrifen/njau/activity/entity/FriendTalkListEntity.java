package com.solrifen.njau.activity.entity;

import java.io.Serializable;

/**
 * One row of the one-to-one chat list: the partner (talkCode) of the owner (friendCode), the last
 * message and the unread count. Stored by FinalDb with messageId as its key.
 */
public class FriendTalkListEntity implements Serializable {
	// FinalDb key, always equal to messageId
	private String id;
	private String messageId = "";
	private String friendCode = "";
	private String talkCode = "";
	private String talkName = "";
	private String talkIcon = "";
	private String sex = "";
	private String userCertifyUrl = "";
	// preview of the last message
	private String message = "";
	private String time = "";
	private String timestamp = "";
	private String type = "";
	private String audioTime = "";
	private int noReadCount;

	/**
	 * Counts one more unread message when noRead is true, else clears the count. With change
	 * false the count is left as it is.
	 */
	public void setNoReadCountbyBoolean(boolean noRead, boolean change) {
		if (!change) {
			return;
		}
		if (noRead) {
			noReadCount++;
		} else {
			noReadCount = 0;
		}
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
		this.id = messageId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setFriendCode(String friendCode) {
		this.friendCode = friendCode;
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

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAudioTime(String audioTime) {
		this.audioTime = audioTime;
	}

	public int getNoReadCount() {
		return noReadCount;
	}

	public void setNoReadCount(int noReadCount) {
		this.noReadCount = noReadCount;
	}
}

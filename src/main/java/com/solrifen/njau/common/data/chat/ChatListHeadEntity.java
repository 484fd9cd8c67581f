package com.solrifen.njau.common.data.chat;

import java.io.Serializable;

/**
 * Names one one-to-one conversation for the local chat store: acceptName is the current user,
 * fromName the partner, and messageId (fromName + acceptName) keys the conversation. It also
 * carries the paging time, the partner's profile and the friend list timestamp.
 */
public class ChatListHeadEntity implements Serializable {
	private String messageId = "";
	private String acceptName = "";
	private String fromName = "";
	// whether an incoming message counts as unread
	private boolean noRead;
	private boolean hasIcon;
	// time of the oldest message shown, "" for the first page
	private String timeStamp = "";
	// the message after the one being deleted, "" when it was the last
	private String nextMessage = "";
	private String talkIconUrl = "";
	private String talkName = "";
	private String sex = "";
	private String userCertifyUrl = "";
	private String friendListtimestamp = "";

	public ChatListHeadEntity() {
	}

	public ChatListHeadEntity(String fromName, String acceptName, boolean noRead) {
		this.fromName = fromName;
		this.acceptName = acceptName;
		this.noRead = noRead;
		this.messageId = fromName + acceptName;
	}

	// True once the partner's icon, name, sex and certify url are known
	public Boolean getHasIcon() {
		return hasIcon;
	}

	public void setHasIcon(boolean hasIcon) {
		this.hasIcon = hasIcon;
	}

	public void SetFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getAcceptName() {
		return acceptName;
	}

	public String getFromName() {
		return fromName;
	}

	public boolean isNoRead() {
		return noRead;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getNextMessage() {
		return nextMessage;
	}

	public void setNextMessage(String nextMessage) {
		this.nextMessage = nextMessage;
	}

	public String getTalkIconUrl() {
		return talkIconUrl;
	}

	public void setTalkIconUrl(String talkIconUrl) {
		this.talkIconUrl = talkIconUrl;
	}

	public String getTalkName() {
		return talkName;
	}

	public void setTalkName(String talkName) {
		this.talkName = talkName;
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

	public String getFriendListtimestamp() {
		return friendListtimestamp;
	}

	public void setFriendListtimestamp(String friendListtimestamp) {
		this.friendListtimestamp = friendListtimestamp;
	}
}

/*
 * Holds one post feed item: its creator, its circle, the post's title, body and media (audio,
 * poster images, attachment, video), vote details, place and several time values. It also holds
 * three lists, for mentions, vote options and joined users. Every value is stored exactly as given
 * to its setter and returned unchanged by its getter, so numbers such as joinNum, posterNum and
 * audioTime stay text and need parsing for any numeric use. String fields start as empty strings,
 * while the three lists start as null.
 */
package com.solrifen.njau.activity.entity;

import com.solrifen.njau.activity.activities.VoteEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Feed item holding a post (feedType 106, 107, 206, 207, 401), with its votes and joined users.
 */
public class DynamicMessageEntity implements Serializable {
	private String feedType = "";
	private String codeCreator = "";
	private String nameCreator = "";
	private String iconCreator = "";
	private String timestamp = "";
	private String nameCircle = "";
	/**
	 * Coordinates are kept as text with no parsing or range check. An unset value is an empty
	 * string, not zero.
	 */
	private String longitude = "";
	private String latitude = "";
	private String idCircle = "";
	/**
	 * A count held as text and kept apart from joinList. Nothing here makes the number match the
	 * list's size, so each must be set on its own.
	 */
	private String joinNum = "";
	private String typePost = "";
	private String source = "";
	private String idPost = "";
	private String titlePost = "";
	private String contentPost = "";
	/**
	 * audioPost and audioTime are separate strings, and neither is derived from the other.
	 */
	private String audioPost = "";
	/**
	 * Also a text count, stored apart from posterMinURI. The class does not check the two against
	 * each other.
	 */
	private String posterNum = "";
	private String posterMinURI = "";
	private String voteType = "";
	private String moreJoin = "";
	/**
	 * idVote, voteType and voteList are independent fields. Setting idVote neither creates nor
	 * checks a vote list.
	 */
	private String idVote = "";
	private String codeSex = "";
	private String nameLocation = "";
	/**
	 * The time fields are free text with no format check, and an unset one reads as an empty
	 * string.
	 */
	private String timeFavorite = "";
	private String timeEssence = "";
	private String timeLastspeak = "";
	private String attachName = "";
	/**
	 * videoName and videoUrl are set separately, and neither is derived from the other.
	 */
	private String videoName = "";
	private String videoUrl = "";
	private String audioTime = "";
	private String nameSchool = "";
	private String nameDepartment = "";
	/**
	 * isTop and isEssence are strings, not booleans, so callers compare their text. An unset value
	 * is an empty string.
	 */
	private String isTop = "";
	private String isEssence = "";
	private String userCertifyUrl = "";
	private String iconProduct = "";
	/**
	 * The three lists are not initialised, so their getters return null until set, and each needs
	 * a null check before use.
	 */
	private List<AtListEntity> atList;
	private List<VoteEntity> voteList;
	private List<UserEntity> joinList;

	public void setFeedType(String feedType) {
		this.feedType = feedType;
	}

	public String getCodeCreator() {
		return codeCreator;
	}

	public void setCodeCreator(String codeCreator) {
		this.codeCreator = codeCreator;
	}

	public String getNameCreator() {
		return nameCreator;
	}

	public void setNameCreator(String nameCreator) {
		this.nameCreator = nameCreator;
	}

	public String getIconCreator() {
		return iconCreator;
	}

	public void setIconCreator(String iconCreator) {
		this.iconCreator = iconCreator;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getNameCircle() {
		return nameCircle;
	}

	public void setNameCircle(String nameCircle) {
		this.nameCircle = nameCircle;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setIdCircle(String idCircle) {
		this.idCircle = idCircle;
	}

	public String getJoinNum() {
		return joinNum;
	}

	public void setJoinNum(String joinNum) {
		this.joinNum = joinNum;
	}

	public void setTypePost(String typePost) {
		this.typePost = typePost;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getIdPost() {
		return idPost;
	}

	public void setIdPost(String idPost) {
		this.idPost = idPost;
	}

	public String getTitlePost() {
		return titlePost;
	}

	public void setTitlePost(String titlePost) {
		this.titlePost = titlePost;
	}

	public String getContentPost() {
		return contentPost;
	}

	public void setContentPost(String contentPost) {
		this.contentPost = contentPost;
	}

	public String getAudioPost() {
		return audioPost;
	}

	public void setAudioPost(String audioPost) {
		this.audioPost = audioPost;
	}

	public String getPosterNum() {
		return posterNum;
	}

	public void setPosterNum(String posterNum) {
		this.posterNum = posterNum;
	}

	public String getPosterMinURI() {
		return posterMinURI;
	}

	public void setPosterMinURI(String posterMinURI) {
		this.posterMinURI = posterMinURI;
	}

	public void setVoteType(String voteType) {
		this.voteType = voteType;
	}

	public String getMoreJoin() {
		return moreJoin;
	}

	public void setMoreJoin(String moreJoin) {
		this.moreJoin = moreJoin;
	}

	public String getIdVote() {
		return idVote;
	}

	public void setIdVote(String idVote) {
		this.idVote = idVote;
	}

	public String getCodeSex() {
		return codeSex;
	}

	public void setCodeSex(String codeSex) {
		this.codeSex = codeSex;
	}

	public String getNameLocation() {
		return nameLocation;
	}

	public void setNameLocation(String nameLocation) {
		this.nameLocation = nameLocation;
	}

	public String getTimeFavorite() {
		return timeFavorite;
	}

	public void setTimeFavorite(String timeFavorite) {
		this.timeFavorite = timeFavorite;
	}

	public String getTimeEssence() {
		return timeEssence;
	}

	public void setTimeEssence(String timeEssence) {
		this.timeEssence = timeEssence;
	}

	public String getTimeLastspeak() {
		return timeLastspeak;
	}

	public void setTimeLastspeak(String timeLastspeak) {
		this.timeLastspeak = timeLastspeak;
	}

	public String getAttachName() {
		return attachName;
	}

	public void setAttachName(String attachName) {
		this.attachName = attachName;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getAudioTime() {
		return audioTime;
	}

	public void setAudioTime(String audioTime) {
		this.audioTime = audioTime;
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

	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	public void setIsEssence(String isEssence) {
		this.isEssence = isEssence;
	}

	public String getUserCertifyUrl() {
		return userCertifyUrl;
	}

	public void setUserCertifyUrl(String userCertifyUrl) {
		this.userCertifyUrl = userCertifyUrl;
	}

	public String getIconProduct() {
		return iconProduct;
	}

	public void setIconProduct(String iconProduct) {
		this.iconProduct = iconProduct;
	}

	public List<AtListEntity> getAtList() {
		return atList;
	}

	public void setAtList(List<AtListEntity> atList) {
		this.atList = atList;
	}

	/**
	 * Returns the stored list, not a copy, so changes made through it alter this entity.
	 */
	public List<VoteEntity> getVoteList() {
		return voteList;
	}

	public void setVoteList(List<VoteEntity> voteList) {
		this.voteList = voteList;
	}

	public List<UserEntity> getJoinList() {
		return joinList;
	}

	public void setJoinList(List<UserEntity> joinList) {
		this.joinList = joinList;
	}
}

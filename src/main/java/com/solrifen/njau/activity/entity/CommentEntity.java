/*
 * Holds one comment as strings plus an optional @-mention list, with only getters and setters.
 * Each string starts as "", so anything the parser leaves unset reads as empty; only atList starts
 * as null. Being Serializable, a comment can be put in an Intent extra together with its
 * AtListEntity list.
 */
package com.solrifen.njau.activity.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on a post, an event or a topic. Filled by DynamicUtil.resolveComment; idPost is the
 * commented object's id, given by the caller.
 */
public class CommentEntity implements Serializable {
	private String idPost = "";
	private String grade = "";
	private String codeUser = "";
	private String nameUser = "";
	private String nameSchool = "";
	private String nameDepartment = "";
	private String iconUser = "";
	private String userCertifyUrl = "";
	private String codeSex = "";
	/**
	 * Time, place and coordinates are kept as text exactly as set, with no parsing or checks.
	 */
	private String timestamp = "";
	private String nameLocation = "";
	private String longitude = "";
	private String latitude = "";
	// holds idComments or idComment, whichever the reply has
	private String idComments = "";
	// nothing fills it: DynamicUtil stores both keys in idComments
	private String idComment = "";
	private String minPoster = "";
	private String maxPoster = "";
	/**
	 * commAudioTime is stored apart from commAudio and is not derived from it.
	 */
	private String commAudio = "";
	private String commAudioTime = "";
	/**
	 * Kept apart from codeUser and nameUser; the setters fill each pair independently.
	 */
	private String replyCodeUser = "";
	private String replyNameUser = "";
	/**
	 * No initializer, so getAtList returns null until setAtList is called.
	 */
	private List<AtListEntity> atList;
	/**
	 * Starts as "", so an empty comment text and an unset one look alike.
	 */
	private String commContent = "";

	public String getIdPost() {
		return idPost;
	}

	public void setIdPost(String idPost) {
		this.idPost = idPost;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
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

	public void setNameSchool(String nameSchool) {
		this.nameSchool = nameSchool;
	}

	public String getNameDepartment() {
		return nameDepartment;
	}

	public void setNameDepartment(String nameDepartment) {
		this.nameDepartment = nameDepartment;
	}

	public String getIconUser() {
		return iconUser;
	}

	public void setIconUser(String iconUser) {
		this.iconUser = iconUser;
	}

	public String getUserCertifyUrl() {
		return userCertifyUrl;
	}

	public void setUserCertifyUrl(String userCertifyUrl) {
		this.userCertifyUrl = userCertifyUrl;
	}

	public String getCodeSex() {
		return codeSex;
	}

	public void setCodeSex(String codeSex) {
		this.codeSex = codeSex;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setNameLocation(String nameLocation) {
		this.nameLocation = nameLocation;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getIdComments() {
		return idComments;
	}

	public void setIdComments(String idComments) {
		this.idComments = idComments;
	}

	public String getIdComment() {
		return idComment;
	}

	public String getMinPoster() {
		return minPoster;
	}

	public void setMinPoster(String minPoster) {
		this.minPoster = minPoster;
	}

	public String getMaxPoster() {
		return maxPoster;
	}

	public void setMaxPoster(String maxPoster) {
		this.maxPoster = maxPoster;
	}

	public String getCommAudio() {
		return commAudio;
	}

	public void setCommAudio(String commAudio) {
		this.commAudio = commAudio;
	}

	public String getCommAudioTime() {
		return commAudioTime;
	}

	public void setCommAudioTime(String commAudioTime) {
		this.commAudioTime = commAudioTime;
	}

	public void setReplyCodeUser(String replyCodeUser) {
		this.replyCodeUser = replyCodeUser;
	}

	public String getReplyNameUser() {
		return replyNameUser;
	}

	public void setReplyNameUser(String replyNameUser) {
		this.replyNameUser = replyNameUser;
	}

	/**
	 * May return null; otherwise it returns the live list, so changes to that list show in this
	 * comment.
	 */
	public List<AtListEntity> getAtList() {
		return atList;
	}

	/**
	 * Keeps the caller's list itself rather than a copy.
	 */
	public void setAtList(List<AtListEntity> atList) {
		this.atList = atList;
	}

	public String getCommContent() {
		return commContent;
	}

	public void setCommContent(String commContent) {
		this.commContent = commContent;
	}
}

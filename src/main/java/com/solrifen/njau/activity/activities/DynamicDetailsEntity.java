/*
 * Carries one post and all its detail data as plain strings plus five lists, with no logic beyond
 * getters and setters. Each list getter and setter passes the list object itself, so the entity
 * and its caller share one list. Being Serializable, the whole post can travel in an Intent extra,
 * lists included.
 */
package com.solrifen.njau.activity.activities;

import com.solrifen.njau.activity.entity.AtListEntity;
import com.solrifen.njau.activity.entity.CommentEntity;
import com.solrifen.njau.activity.entity.PosterEntity;
import com.solrifen.njau.activity.entity.UserEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A post with everything its detail page shows: comments (lce), vote items (lve), joined users
 * (lue) and pictures (lpe). Filled by DynamicUtil.resolveDynamicDetails.
 */
public class DynamicDetailsEntity implements Serializable {
	/**
	 * Every String field starts as "", so its getter returns "" rather than null for any value the
	 * parser never set; only a setter given null changes that.
	 */
	private String isComment = "";
	private String grade = "";
	private String codeCreator = "";
	private String nameCreator = "";
	private String iconCreator = "";
	private String codeSex = "";
	private String timestamp = "";
	private String nameLocation = "";
	/**
	 * Coordinates are held as text exactly as set, with no parsing or range check here.
	 */
	private String longitude = "";
	private String latitude = "";
	private String idCircle = "";
	private String nameCircle = "";
	private String joinNum = "";
	private String isCircleCreator = "";
	/**
	 * Flags such as isTop, isEssence and isMyFavorite are strings too, so callers test them by
	 * comparing text, not as booleans.
	 */
	private String isTop = "";
	private String isEssence = "";
	private String isMyFavorite = "";
	private String canComments = "";
	private String source = "";
	private String typePost = "";
	private String idPost = "";
	private String titlePost = "";
	private String contentPost = "";
	private String audioPost = "";
	/**
	 * posterNum is stored as given; it is neither derived from nor checked against the size of
	 * lpe.
	 */
	private String posterNum = "";
	// "0" single choice, "1" multiple
	private String voteType = "";
	private String myVoteItem = "";
	private String moreJoin = "";
	/**
	 * countComments is likewise stored as given and is not kept in step with the size of lce.
	 */
	private String countComments = "";
	private String moreComments = "";
	private String nameSchool = "";
	private String nameDepartment = "";
	private String userCertifyUrl = "";
	private String rangeCircle = "";
	private String isJoin = "";
	private String audioTime = "";
	private String videoName = "";
	private String videoUrl = "";
	private String attachName = "";
	private String timeLastspeak = "";
	private String timeEssence = "";
	private String iconProduct = "";
	/**
	 * atList alone has no initializer, so getAtList returns null until setAtList is called, while
	 * the four lists below start empty.
	 */
	private List<AtListEntity> atList;
	/**
	 * Serializing an instance also writes these lists and their elements, so every element class
	 * must itself be Serializable for that to succeed.
	 */
	private List<CommentEntity> lce = new ArrayList<CommentEntity>();
	private List<VoteEntity> lve = new ArrayList<VoteEntity>();
	private List<UserEntity> lue = new ArrayList<UserEntity>();
	private List<PosterEntity> lpe = new ArrayList<PosterEntity>();

	public String getIsComment() {
		return isComment;
	}

	public void setIsComment(String isComment) {
		this.isComment = isComment;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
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

	public String getNameLocation() {
		return nameLocation;
	}

	public void setNameLocation(String nameLocation) {
		this.nameLocation = nameLocation;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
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

	public void setJoinNum(String joinNum) {
		this.joinNum = joinNum;
	}

	public String getIsCircleCreator() {
		return isCircleCreator;
	}

	public void setIsCircleCreator(String isCircleCreator) {
		this.isCircleCreator = isCircleCreator;
	}

	public String getIsTop() {
		return isTop;
	}

	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	public String getIsEssence() {
		return isEssence;
	}

	public void setIsEssence(String isEssence) {
		this.isEssence = isEssence;
	}

	public String getIsMyFavorite() {
		return isMyFavorite;
	}

	public void setIsMyFavorite(String isMyFavorite) {
		this.isMyFavorite = isMyFavorite;
	}

	public void setCanComments(String canComments) {
		this.canComments = canComments;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTypePost() {
		return typePost;
	}

	public void setTypePost(String typePost) {
		this.typePost = typePost;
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

	public void setPosterNum(String posterNum) {
		this.posterNum = posterNum;
	}

	public String getVoteType() {
		return voteType;
	}

	public void setVoteType(String voteType) {
		this.voteType = voteType;
	}

	public String getMyVoteItem() {
		return myVoteItem;
	}

	public void setMyVoteItem(String myVoteItem) {
		this.myVoteItem = myVoteItem;
	}

	public String getMoreJoin() {
		return moreJoin;
	}

	public void setMoreJoin(String moreJoin) {
		this.moreJoin = moreJoin;
	}

	public String getCountComments() {
		return countComments;
	}

	public void setCountComments(String countComments) {
		this.countComments = countComments;
	}

	public String getMoreComments() {
		return moreComments;
	}

	public void setMoreComments(String moreComments) {
		this.moreComments = moreComments;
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

	public String getRangeCircle() {
		return rangeCircle;
	}

	public void setRangeCircle(String rangeCircle) {
		this.rangeCircle = rangeCircle;
	}

	public String getIsJoin() {
		return isJoin;
	}

	public void setIsJoin(String isJoin) {
		this.isJoin = isJoin;
	}

	public String getAudioTime() {
		return audioTime;
	}

	public void setAudioTime(String audioTime) {
		this.audioTime = audioTime;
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

	public String getAttachName() {
		return attachName;
	}

	public void setAttachName(String attachName) {
		this.attachName = attachName;
	}

	public void setTimeLastspeak(String timeLastspeak) {
		this.timeLastspeak = timeLastspeak;
	}

	public void setTimeEssence(String timeEssence) {
		this.timeEssence = timeEssence;
	}

	public String getIconProduct() {
		return iconProduct;
	}

	public void setIconProduct(String iconProduct) {
		this.iconProduct = iconProduct;
	}

	/**
	 * May return null; see the field.
	 */
	public List<AtListEntity> getAtList() {
		return atList;
	}

	public void setAtList(List<AtListEntity> atList) {
		this.atList = atList;
	}

	/**
	 * Returns the live list, not a copy, so adding to it or clearing it changes this entity;
	 * getLve, getLue and getLpe behave the same way.
	 */
	public List<CommentEntity> getLce() {
		return lce;
	}

	/**
	 * Stores the caller's list itself. Passing null makes getLce return null and drops the
	 * empty-list default; the other list setters behave the same way.
	 */
	public void setLce(List<CommentEntity> lce) {
		this.lce = lce;
	}

	public List<VoteEntity> getLve() {
		return lve;
	}

	public void setLve(List<VoteEntity> lve) {
		this.lve = lve;
	}

	public List<UserEntity> getLue() {
		return lue;
	}

	public void setLue(List<UserEntity> lue) {
		this.lue = lue;
	}

	public List<PosterEntity> getLpe() {
		return lpe;
	}

	public void setLpe(List<PosterEntity> lpe) {
		this.lpe = lpe;
	}
}

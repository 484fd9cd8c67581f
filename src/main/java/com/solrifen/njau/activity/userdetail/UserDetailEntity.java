/*
 * Holds one user's profile as plain strings and lists, filled from a JSON object by setAll and
 * then read back through getters. setAll copies each JSON key into the field of the same name,
 * except that "feedList" fills dynamicList. A key that is missing or null becomes an empty string
 * or a new empty list. The nested lists are parsed by PhotoList, DynamicUtil, UserCommentEntity
 * and MedalListEntity, so their formats are defined in those types. Setters store values as given
 * with no checks, so a caller may replace any field after setAll.
 */
package com.solrifen.njau.activity.userdetail;

import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.entity.DynamicParentEntity;
import com.solrifen.njau.activity.entity.PhotoList;
import com.solrifen.njau.activity.usercenter.UserCommentEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every scalar field is a String, including counts, age and flags. Callers that need a number must
 * parse it and must handle the empty string that setAll stores for a missing key.
 */
public class UserDetailEntity implements Serializable {

	private String codeUser;
	private String photoUser;
	private String codeSex;
	private String nameUser;
	private String nameSchool;
	private String introduce;
	/**
	 * Counts such as numFuns, numAttention, numPost and numCircle are kept as text. A key that is
	 * absent or set to JSON null gives "" rather than "0".
	 */
	private String numFuns;
	private String numAttention;
	private String numPost;
	private String numCircle;
	private String isAttention;
	private String aliasAttention;
	private String age;
	private String constellation;
	private String flagMessage;
	private String grade;
	private String bgImg;
	private String maxPhotoUser;
	private String usercertifyinfo;
	/**
	 * List fields stay null until setAll or a setter runs. Once setAll reaches a list, a missing
	 * or null key yields a new empty ArrayList instead of null.
	 */
	private List<PhotoList> photoList;
	/**
	 * Filled from the JSON key "feedList", not from a key named "dynamicList".
	 */
	private List<DynamicParentEntity> dynamicList;
	private String isOnline;
	private String onlineTimeStr;
	private List<UserCommentEntity> sharedFeedCmtList;
	private List<MedalListEntity> medalList;
	private String canSayHello;
	private String userCertifyUrl;
	private String nameDepartment;
	private String schoolYear;
	private String nameSchUser;

	public UserDetailEntity() {
		super();
	}

	/**
	 * Reads the fields from detailJson in the order written and overwrites each field it reaches,
	 * so calling it again replaces earlier values. isNull is true both for a missing key and for
	 * an explicit JSON null, so either case stores a default instead of throwing.
	 */
	public void setAll(JSONObject detailJson) {
		try {
			// If any getString call or list parser throws JSONException, the catch below stops the
			// sequence at that point. Fields set earlier keep their new values, and later fields
			// keep whatever they held before, which on a fresh instance is null. For example, a
			// failure on "age" leaves constellation, photoList and every field after them unset.
			setCodeUser(detailJson.isNull("codeUser") ? "" : detailJson.getString("codeUser"));
			setPhotoUser(detailJson.isNull("photoUser") ? "" : detailJson.getString("photoUser"));
			setCodeSex(detailJson.isNull("codeSex") ? "" : detailJson.getString("codeSex"));
			//用户身份认证的URL
			setUserCertifyUrl(detailJson.isNull("userCertifyUrl") ? "" : detailJson.getString("userCertifyUrl"));
			setNameUser(detailJson.isNull("nameUser") ? "" : detailJson.getString("nameUser"));
			setNameSchool(detailJson.isNull("nameSchool") ? "" : detailJson.getString("nameSchool"));
			setNameDepartment(detailJson.isNull("nameDepartment") ? "" : detailJson.getString("nameDepartment"));
			setIntroduce(detailJson.isNull("introduce") ? "" : detailJson.getString("introduce"));
			setNumFuns(detailJson.isNull("numFuns") ? "" : detailJson.getString("numFuns"));
			setNumAttention(detailJson.isNull("numAttention") ? "" : detailJson.getString("numAttention"));
			setNumPost(detailJson.isNull("numPost") ? "" : detailJson.getString("numPost"));
			setNumCircle(detailJson.isNull("numCircle") ? "" : detailJson.getString("numCircle"));
			setIsAttention(detailJson.isNull("isAttention") ? "" : detailJson.getString("isAttention"));
			setAliasAttention(detailJson.isNull("aliasAttention") ? "" : detailJson.getString("aliasAttention"));
			setAge(detailJson.isNull("age") ? "" : detailJson.getString("age"));
			setConstellation(detailJson.isNull("constellation") ? "" : detailJson.getString("constellation"));
			setUsercertifyinfo(detailJson.isNull("usercertifyinfo") ? "" : detailJson.getString("usercertifyinfo"));
			// PhotoList.getPhotoList receives the whole object and the key rather than the array,
			// so it does its own lookup of "photoList".
			setPhotoList(
					detailJson.isNull("photoList") ? new ArrayList<PhotoList>() : PhotoList.getPhotoList(detailJson, "photoList"));
			// The profile's feed is read from "feedList" and stored in dynamicList through
			// DynamicUtil.resolveDynamicList.
			setDynamicList(detailJson.isNull("feedList") ? new ArrayList<DynamicParentEntity>()
					: DynamicUtil.resolveDynamicList(detailJson, "feedList"));
			setFlagMessage(detailJson.isNull("flagMessage") ? "" : detailJson.getString("flagMessage"));
			setGrade(detailJson.isNull("grade") ? "" : detailJson.getString("grade"));
			setBgImg(detailJson.isNull("bgImg") ? "" : detailJson.getString("bgImg"));
			setMaxPhotoUser(detailJson.isNull("maxPhotoUser") ? "" : detailJson.getString("maxPhotoUser"));
			setIsOnline(detailJson.isNull("isOnline") ? "" : detailJson.getString("isOnline"));
			setOnlineTimeStr(detailJson.isNull("onlineTimeStr") ? "" : detailJson.getString("onlineTimeStr"));

			// getComment is an instance method, so a new UserCommentEntity is built only to call
			// it; none of its own fields are read here.
			UserCommentEntity userCommentEntity = new UserCommentEntity();
			setSharedFeedCmtList(detailJson.isNull("sharedFeedCmtList") ? new ArrayList<UserCommentEntity>()
					: userCommentEntity.getComment(detailJson, "sharedFeedCmtList"));

			// Same pattern as above: a new MedalListEntity serves only as the receiver for
			// getMedalList.
			MedalListEntity medalListEntity = new MedalListEntity();
			setMedalList(detailJson.isNull("medalList") ? new ArrayList<MedalListEntity>()
					: medalListEntity.getMedalList(detailJson, "medalList"));

			setCanSayHello(detailJson.isNull("canSayHello") ? "" : detailJson.getString("canSayHello"));
			setSchoolYear(detailJson.isNull("schoolYear") ? "" : detailJson.getString("schoolYear"));
			setNameSchUser(detailJson.isNull("nameSchUser") ? "" : detailJson.getString("nameSchUser"));

		} catch (JSONException e) {
			// The exception is printed and not rethrown, so the caller gets no signal that parsing
			// stopped early and may see null fields afterwards.
			e.printStackTrace();
		}
	}

	/**
	 * @return the codeUser
	 */
	public String getCodeUser() {
		return codeUser;
	}

	/**
	 * @param codeUser
	 *            the codeUser to set
	 */
	public void setCodeUser(String codeUser) {
		this.codeUser = codeUser;
	}

	/**
	 * @return the photoUser
	 */
	public String getPhotoUser() {
		return photoUser;
	}

	/**
	 * @param photoUser
	 *            the photoUser to set
	 */
	public void setPhotoUser(String photoUser) {
		this.photoUser = photoUser;
	}

	/**
	 * @return the codeSex
	 */
	public String getCodeSex() {
		return codeSex;
	}

	/**
	 * @param codeSex
	 *            the codeSex to set
	 */
	public void setCodeSex(String codeSex) {
		this.codeSex = codeSex;
	}

	/**
	 * @return the nameUser
	 */
	public String getNameUser() {
		return nameUser;
	}

	/**
	 * @param nameUser
	 *            the nameUser to set
	 */
	public void setNameUser(String nameUser) {
		this.nameUser = nameUser;
	}

	/**
	 * @param nameSchool
	 *            the nameSchool to set
	 */
	public void setNameSchool(String nameSchool) {
		this.nameSchool = nameSchool;
	}

	/**
	 * @return the introduce
	 */
	public String getIntroduce() {
		return introduce;
	}

	/**
	 * @param introduce
	 *            the introduce to set
	 */
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	/**
	 * @return the numFuns
	 */
	public String getNumFuns() {
		return numFuns;
	}

	/**
	 * @param numFuns
	 *            the numFuns to set
	 */
	public void setNumFuns(String numFuns) {
		this.numFuns = numFuns;
	}

	/**
	 * @return the numAttention
	 */
	public String getNumAttention() {
		return numAttention;
	}

	/**
	 * @param numAttention
	 *            the numAttention to set
	 */
	public void setNumAttention(String numAttention) {
		this.numAttention = numAttention;
	}

	/**
	 * @return the numPost
	 */
	public String getNumPost() {
		return numPost;
	}

	/**
	 * @param numPost
	 *            the numPost to set
	 */
	public void setNumPost(String numPost) {
		this.numPost = numPost;
	}

	/**
	 * @return the numCircle
	 */
	public String getNumCircle() {
		return numCircle;
	}

	/**
	 * @param numCircle
	 *            the numCircle to set
	 */
	public void setNumCircle(String numCircle) {
		this.numCircle = numCircle;
	}

	/**
	 * @return the isAttention
	 */
	public String getIsAttention() {
		return isAttention;
	}

	/**
	 * @param isAttention
	 *            the isAttention to set
	 */
	public void setIsAttention(String isAttention) {
		this.isAttention = isAttention;
	}

	/**
	 * @return the aliasAttention
	 */
	public String getAliasAttention() {
		return aliasAttention;
	}

	/**
	 * @param aliasAttention
	 *            the aliasAttention to set
	 */
	public void setAliasAttention(String aliasAttention) {
		this.aliasAttention = aliasAttention;
	}

	/**
	 * @return the photoList
	 */
	public List<PhotoList> getPhotoList() {
		return photoList;
	}

	/**
	 * @param photoList
	 *            the photoList to set
	 */
	public void setPhotoList(List<PhotoList> photoList) {
		// Stores the reference as given; passing null here replaces the empty list that setAll
		// would have set.
		this.photoList = photoList;
	}

	/**
	 * @param age
	 *            the age to set
	 */
	public void setAge(String age) {
		this.age = age;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public List<DynamicParentEntity> getDynamicList() {
		return dynamicList;
	}

	/**
	 * getDynamicList returns this same list object, so changes made through the returned list show
	 * up in this entity.
	 */
	public void setDynamicList(List<DynamicParentEntity> dynamicList) {
		this.dynamicList = dynamicList;
	}

	public String getFlagMessage() {
		return flagMessage;
	}

	public void setFlagMessage(String flagMessage) {
		this.flagMessage = flagMessage;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getBgImg() {
		return bgImg;
	}

	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}

	public String getMaxPhotoUser() {
		return maxPhotoUser;
	}

	public void setMaxPhotoUser(String maxPhotoUser) {
		this.maxPhotoUser = maxPhotoUser;
	}

	public String getUsercertifyinfo() {
		return usercertifyinfo;
	}

	public void setUsercertifyinfo(String usercertifyinfo) {
		this.usercertifyinfo = usercertifyinfo;
	}

	/**
	 * 
	 * @return the isOnline
	 */
	public String getIsOnline() {
		return isOnline;
	}

	/**
	 * 
	 * @param isOnline
	 *            the isOnline to set
	 */
	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}

	/**
	 * @return the onlineTimeStr
	 */
	public String getOnlineTimeStr() {
		return onlineTimeStr;
	}

	/**
	 * @param onlineTimeStr
	 *            the onlineTimeStr to set
	 */
	public void setOnlineTimeStr(String onlineTimeStr) {
		this.onlineTimeStr = onlineTimeStr;
	}

	public List<UserCommentEntity> getSharedFeedCmtList() {
		return sharedFeedCmtList;
	}

	public void setSharedFeedCmtList(List<UserCommentEntity> sharedFeedCmtList) {
		this.sharedFeedCmtList = sharedFeedCmtList;
	}

	/**
	 * Returns the stored list itself, not a copy, matching the other list getters.
	 */
	public List<MedalListEntity> getMedalList() {
		return medalList;
	}

	public void setMedalList(List<MedalListEntity> medalList) {
		this.medalList = medalList;
	}

	public String getCanSayHello() {
		return canSayHello;
	}

	public void setCanSayHello(String canSayHello) {
		this.canSayHello = canSayHello;
	}

	/**
	 * Read from the key "userCertifyUrl"; this field is separate from usercertifyinfo, which comes
	 * from the key "usercertifyinfo".
	 */
	public String getUserCertifyUrl() {
		return userCertifyUrl;
	}

	public void setUserCertifyUrl(String userCertifyUrl) {
		this.userCertifyUrl = userCertifyUrl;
	}

	/**
	 * @return the nameDepartment
	 */
	public String getNameDepartment() {
		return nameDepartment;
	}

	/**
	 * @param nameDepartment
	 *            the nameDepartment to set
	 */
	public void setNameDepartment(String nameDepartment) {
		this.nameDepartment = nameDepartment;
	}

	public String getSchoolYear() {
		return schoolYear;
	}

	public void setSchoolYear(String schoolYear) {
		this.schoolYear = schoolYear;
	}

	/**
	 * @return the nameSchUser
	 */
	public String getNameSchUser() {
		return nameSchUser;
	}

	/**
	 * @param nameSchUser nameSchUser to set
	 */
	public void setNameSchUser(String nameSchUser) {
		// nameSchUser is read from its own key "nameSchUser" and is kept separately from nameUser
		// and nameSchool.
		this.nameSchUser = nameSchUser;
	}
}

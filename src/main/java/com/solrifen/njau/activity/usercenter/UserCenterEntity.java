/*
 * Holds a user-center profile as strings plus lists of medals, photos and visitors, all built from
 * a server JSON object by setAll. setAll fills a fresh instance through the setters and
 * substitutes a default for every missing key. It hands the three lists to VisitorList, PhotoList
 * and MedalListEntity to parse. Every string field is assigned during setAll, so none of the
 * string getters returns null afterwards.
 */
package com.solrifen.njau.activity.usercenter;

import com.solrifen.njau.activity.entity.PhotoList;
import com.solrifen.njau.activity.userdetail.MedalListEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterEntity implements Serializable {
	/**
	 * 用户冗余信息
	 */
	private String activityCount;
	private String age;
	private String attentionCount;
	private String codeSex;
	private String commentCount;
	private String constellation;
	private String fanCount;
	private String favoriteCount;
	private String introduction;
	private String nameSchool;
	private String nameDepartment;
	private String nameUser;
	private String photoCount;
	private String postCount;
	private String usercertifyinfo;
	private String grade;
	private String bgImg;
	private String point;
	private String nextPoint;
	private String gradeIntro;
	private String pointIntro;
	private String flagFinish;
	
	/**
	 * 认证url地址
	 */
	private String userCertifyUrl;
	
	/**
	 * 访客信息
	 */
	private String visitorCount;
	
	/**
	 * 用户头像
	 */
	private String userPhoto;
	/**
	 * Unlike the other two lists, setAll never leaves this null: an absent key gives an empty
	 * list.
	 */
	private List<MedalListEntity> medalList;
	/**
	 * setAll leaves this null when the response has no photoList or holds JSON null for it.
	 */
	private List<PhotoList> photoList;
	
	/**
	 * setAll stores null here when visitorList is missing or null, so readers must check before
	 * iterating.
	 */
	private List<VisitorList> visitorList;
	
	/**
	 * Used by setAll for the instance it returns; until setAll runs, every field is null.
	 */
	public UserCenterEntity(){}
	
	/**
	 * Ignores the receiver's own fields and returns a separately filled new instance, so callers
	 * must use the returned object, not the one the method was called on.
	 */
	public UserCenterEntity setAll(JSONObject jsonObject) throws JSONException{
		UserCenterEntity userCenter = new UserCenterEntity();
		
		// Count fields default to "0": activityCount, attentionCount, commentCount, fanCount,
		// favoriteCount and postCount. photoCount and visitorCount are the exceptions and default
		// to an empty string, so an absent fanCount reads back as "0" while an absent photoCount
		// reads back as "".
		userCenter.setActivityCount((jsonObject.isNull("activityCount") ? "0" : jsonObject
							.getString("activityCount")));
		
		userCenter.setAge((jsonObject.isNull("age") ? "" : jsonObject
				.getString("age")));
		
		userCenter.setAttentionCount((jsonObject.isNull("attentionCount") ? "0" : jsonObject
				.getString("attentionCount")));
		
		userCenter.setCodeSex((jsonObject.isNull("codeSex") ? "" : jsonObject
				.getString("codeSex")));
		
		userCenter.setCommentCount((jsonObject.isNull("commentCount") ? "0" : jsonObject
				.getString("commentCount")));
		
		userCenter.setConstellation((jsonObject.isNull("constellation") ? "" : jsonObject
				.getString("constellation")));
		
		userCenter.setFanCount((jsonObject.isNull("fanCount") ? "0" : jsonObject
				.getString("fanCount")));
		
		userCenter.setFavoriteCount((jsonObject.isNull("favoriteCount") ? "0" : jsonObject
				.getString("favoriteCount")));
		
		userCenter.setUserCertifyUrl((jsonObject.isNull("userCertifyUrl") ? "" : jsonObject
				.getString("userCertifyUrl")));
				
		userCenter.setIntroduction((jsonObject.isNull("introduction") ? ""
				: jsonObject.getString("introduction")));
		
		userCenter.setNameSchool((jsonObject.isNull("nameSchool") ? "" : jsonObject
				.getString("nameSchool")));
		
		userCenter.setNameDepartment((jsonObject.isNull("nameDepartment") ? "" : jsonObject
				.getString("nameDepartment")));
		
		userCenter.setNameUser((jsonObject.isNull("nameUser") ? "" : jsonObject
				.getString("nameUser")));
		
		userCenter.setPhotoCount((jsonObject.isNull("photoCount") ? "" : jsonObject
				.getString("photoCount")));
		
		userCenter.setPostCount((jsonObject.isNull("postCount") ? "0" : jsonObject
				.getString("postCount")));
		
		// The JSON key is photoUser, and its value is stored in the userPhoto field.
		userCenter.setUserPhoto((jsonObject.isNull("photoUser") ? "" : jsonObject
				.getString("photoUser")));
		
		userCenter.setVisitorCount(( jsonObject.isNull("visitorCount") ? "" : jsonObject
				.getString("visitorCount")));
		userCenter.setUsercertifyinfo(( jsonObject.isNull("usercertifyinfo") ? "" : jsonObject
				.getString("usercertifyinfo")));
		userCenter.setFlagFinish(( jsonObject.isNull("flagFinish") ? "" : jsonObject
				.getString("flagFinish")));
		// The helper is passed the whole response object, not the visitorList array, and it is
		// consulted only when that key is present and non-null.
		VisitorList v = new VisitorList();
		userCenter.setVisitorList(jsonObject.isNull("visitorList") ? null
					:v.getVisitorList(jsonObject));
		
		// getPhotoList receives the parent object together with the key to read, rather than the
		// array itself.
		userCenter.setPhotoList(jsonObject.isNull("photoList") ? null 
				: PhotoList.getPhotoList(jsonObject, "photoList"));
	// The grade and point fields default to an empty string, so an absent point reads back as ""
	// and not "0".
	userCenter.setGrade((jsonObject.isNull("grade") ? "" : jsonObject.getString("grade")));
		userCenter.setBgImg((jsonObject.isNull("bgImg") ? "" : jsonObject.getString("bgImg")));
		userCenter.setPoint((jsonObject.isNull("point") ? "" : jsonObject.getString("point")));
		userCenter.setNextPoint((jsonObject.isNull("nextPoint") ? "" : jsonObject.getString("nextPoint")));
		userCenter.setGradeIntro((jsonObject.isNull("gradeIntro") ? "" : jsonObject.getString("gradeIntro")));
		userCenter.setPointIntro((jsonObject.isNull("pointIntro") ? "" : jsonObject.getString("pointIntro")));
		
		// getMedalList is an instance method, so a separate MedalListEntity is created just to
		// call it. An absent medalList gives a new, empty ArrayList.
		MedalListEntity medalListEntity=new MedalListEntity();
		userCenter.setMedalList(jsonObject.isNull("medalList") ? new ArrayList<MedalListEntity>()
					:medalListEntity.getMedalList(jsonObject, "medalList"));
		// schoolYear and nameSchUser are declared near the end of the class but are parsed here
		// like the other strings, defaulting to empty.
		userCenter.setSchoolYear((jsonObject.isNull("schoolYear") ? "" : jsonObject.getString("schoolYear")));
		userCenter.setNameSchUser((jsonObject.isNull("nameSchUser") ? "" : jsonObject.getString("nameSchUser")));
		return userCenter;
	}

	public String getNameUser() {
		return nameUser;
	}

	public void setNameUser(String nameUser) {
		this.nameUser = nameUser;
	}

	public String getCodeSex() {
		return codeSex;
	}

	public void setCodeSex(String codeSex) {
		this.codeSex = codeSex;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public void setNameSchool(String nameSchool) {
		this.nameSchool = nameSchool;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getPostCount() {
		return postCount;
	}

	public void setPostCount(String postCount) {
		this.postCount = postCount;
	}

	public String getActivityCount() {
		return activityCount;
	}

	public void setActivityCount(String activityCount) {
		this.activityCount = activityCount;
	}

	public String getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(String favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getAttentionCount() {
		return attentionCount;
	}

	public void setAttentionCount(String attentionCount) {
		this.attentionCount = attentionCount;
	}

	public String getFanCount() {
		return fanCount;
	}

	public void setFanCount(String fanCount) {
		this.fanCount = fanCount;
	}

	public String getVisitorCount() {
		return visitorCount;
	}

	public void setVisitorCount(String visitorCount) {
		this.visitorCount = visitorCount;
	}

	public List<VisitorList> getVisitorList() {
		return visitorList;
	}

	public void setVisitorList(List<VisitorList> visitorList) {
		this.visitorList = visitorList;
	}

	public void setPhotoCount(String photoCount) {
		this.photoCount = photoCount;
	}

	/**
	 * Returns null when the response lacked photoList.
	 */
	public List<PhotoList> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<PhotoList> photoList) {
		this.photoList = photoList;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getFlagFinish() {
		return flagFinish;
	}

	public void setFlagFinish(String flagFinish) {
		this.flagFinish = flagFinish;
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

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
	public String getNextPoint() {
		return nextPoint;
	}

	public void setNextPoint(String nextPoint) {
		this.nextPoint = nextPoint;
	}

	public String getGradeIntro() {
		return gradeIntro;
	}

	public void setGradeIntro(String gradeIntro) {
		this.gradeIntro = gradeIntro;
	}

	public String getPointIntro() {
		return pointIntro;
	}

	public void setPointIntro(String pointIntro) {
		this.pointIntro = pointIntro;
	}


	public String getUsercertifyinfo() {
		return usercertifyinfo;
	}

	public void setUsercertifyinfo(String usercertifyinfo) {
		this.usercertifyinfo = usercertifyinfo;
	}

	/**
	 * Not null after setAll, though setMedalList can still store null afterwards.
	 */
	public List<MedalListEntity> getMedalList() {
		return medalList;
	}

	public void setMedalList(List<MedalListEntity> medalList) {
		this.medalList = medalList;
	}
	public String getUserCertifyUrl() {
		return userCertifyUrl;
	}

	public void setUserCertifyUrl(String userCertifyUrl) {
		this.userCertifyUrl = userCertifyUrl;
	}

	public String getNameDepartment() {
		return nameDepartment;
	}

	public void setNameDepartment(String nameDepartment) {
		this.nameDepartment = nameDepartment;
	}

	private String schoolYear;
	private String nameSchUser;

	public String getSchoolYear() {
		return schoolYear;
	}

	public void setSchoolYear(String schoolYear) {
		this.schoolYear = schoolYear;
	}

	public String getNameSchUser() {
		return nameSchUser;
	}

	public void setNameSchUser(String nameSchUser) {
		this.nameSchUser = nameSchUser;
	}
	
}

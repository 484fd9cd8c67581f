/*
 * Holds one group member's fields as strings and builds lists of members from a JSON response.
 * setAll reads the array under the given key and makes one entity per element in array order. Each
 * key that is missing or JSON null becomes "", except isOnline, whose default depends on the
 * fromIntroduce flag. Being Serializable, the entity can be stored in a Bundle or an Intent extra.
 */
package com.solrifen.njau.activity.group;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity class for group member information
 *
 */
public class GroupMemberEntity implements Serializable {
	/**
	 * Compared with "1" and "0" by the list adapter to choose the online or offline icon.
	 */
	private String isOnline;
	private String codeUser;
	private String nameUser;
	private String imageUser;
	private String codeSex;
	private String nameSchool;
	private String nameDepartment;
	private String grade;
	/**
	 * "1" marks the circle creator in the adapter; the adapter also checks "0" in type 3.
	 */
	private String isCircleCreator;
	private String userCertifyUrl;

	/**
	 * Throws JSONException if jsonPoint is absent or not an array, or if an element is not an
	 * object. An empty array gives an empty list.
	 */
	public static List<GroupMemberEntity> setAll (JSONObject json, String jsonPoint, boolean fromIntroduce) throws JSONException {
		List<GroupMemberEntity> friendsArrayList = new ArrayList<GroupMemberEntity>();
		JSONArray friends = json.getJSONArray(jsonPoint);
		GroupMemberEntity f = null;
		int len = friends.length();
		for (int i = 0; i < len; i++) {
			JSONObject jsonObject = friends.getJSONObject(i);
			f = new GroupMemberEntity();
			// isNull is true both for a missing key and for JSON null, so the getters never return
			// null for entities built here. This is what lets the adapter call length() on
			// imageUser.
			f.setCodeUser(jsonObject.isNull("codeUser") ? "" : jsonObject.getString("codeUser"));
			f.setNameUser(jsonObject.isNull("nameUser") ? "" : jsonObject.getString("nameUser"));
			f.setImageUser(jsonObject.isNull("imageUser") ? "" : jsonObject.getString("imageUser"));
			f.setCodeSex(jsonObject.isNull("codeSex") ? "" : jsonObject.getString("codeSex"));
			f.setUserCertifyUrl(jsonObject.isNull("userCertifyUrl") ? "" : jsonObject.getString("userCertifyUrl"));
			f.setNameSchool(jsonObject.isNull("nameSchool") ? "" : jsonObject.getString("nameSchool"));
			f.setNameDepartment(jsonObject.isNull("nameDepartment") ? "" : jsonObject.getString("nameDepartment"));
			f.setIsCircleCreator(jsonObject.isNull("isCircleCreator") ? "" : jsonObject.getString("isCircleCreator"));
			f.setGrade(jsonObject.isNull("grade") ? "" :  jsonObject.getString("grade"));
			// For an element without isOnline, fromIntroduce true stores "" and false stores "1".
			// In type 1 rows, "1" gives the member_1 icon, while "" leaves the row's drawables as
			// they were.
			if (fromIntroduce){
				f.setIsOnline(jsonObject.isNull("isOnline") ? "" : jsonObject.getString("isOnline"));
			}else{
				f.setIsOnline(jsonObject.isNull("isOnline") ? "1" : jsonObject.getString("isOnline"));
			}
			friendsArrayList.add(f);
		}
		return friendsArrayList;
	}
	
	
	public String getIsOnline() {
		return isOnline;
	}
	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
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
	public String getImageUser() {
		return imageUser;
	}
	public void setImageUser(String imageUser) {
		this.imageUser = imageUser;
	}
	public String getCodeSex() {
		return codeSex;
	}
	public void setCodeSex(String codeSex) {
		this.codeSex = codeSex;
	}
	public void setNameSchool(String nameSchool) {
		this.nameSchool = nameSchool;
	}
	public String getIsCircleCreator() {
		return isCircleCreator;
	}
	public void setIsCircleCreator(String isCircleCreator) {
		this.isCircleCreator = isCircleCreator;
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
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	
}

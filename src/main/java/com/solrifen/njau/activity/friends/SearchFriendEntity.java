/*
 * Holds one user row that resolve parses; FriendsUtils.resolveFriendResult calls it for each list
 * element, and the fields cannot be changed outside the class. Every field starts as "", and
 * resolve turns absent or null keys into "", so the getters never return null and screens can test
 * for emptiness with ManyUtils.isNotEmpty.
 */
package com.solrifen.njau.activity.friends;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user row of the find-friends screen (search result, followed user or name suggestion).
 */
public class SearchFriendEntity implements Serializable {
	private String codeUser = "";
	private String nameUser = "";
	private String codeSex = "";
	private String iconUser = "";
	/**
	 * Filled from the reply's nameSchool key.
	 */
	private String school = "";
	// fans count text
	private String fans = "";
	private String nameDepartment = "";
	private String userCertifyUrl = "";
	private String grade = "";
	// paging key of the follow list
	private String timestamp = "";

	// Reads one list element; absent keys become "".
	static SearchFriendEntity resolve(JSONObject jo) throws JSONException {
		SearchFriendEntity s = new SearchFriendEntity();
		s.codeUser = str(jo, "codeUser");
		s.nameUser = str(jo, "nameUser");
		s.codeSex = str(jo, "codeSex");
		s.iconUser = str(jo, "iconUser");
		s.school = str(jo, "nameSchool");
		s.fans = str(jo, "fans");
		s.nameDepartment = str(jo, "nameDepartment");
		s.userCertifyUrl = str(jo, "userCertifyUrl");
		s.grade = str(jo, "grade");
		s.timestamp = str(jo, "timestamp");
		return s;
	}

	/**
	 * A JSON null counts as absent, so a null in the reply gives "" and not the text "null".
	 */
	private static String str(JSONObject jo, String key) throws JSONException {
		return jo.isNull(key) ? "" : jo.getString(key);
	}

	public String getCodeUser() {
		return codeUser;
	}

	public String getNameUser() {
		return nameUser;
	}

	public String getCodeSex() {
		return codeSex;
	}

	public String getIconUser() {
		return iconUser;
	}

	public String getSchool() {
		return school;
	}

	public String getFans() {
		return fans;
	}

	public String getNameDepartment() {
		return nameDepartment;
	}

	public String getUserCertifyUrl() {
		return userCertifyUrl;
	}

	public String getGrade() {
		return grade;
	}

	public String getTimestamp() {
		return timestamp;
	}
}

/*
 * Holds one user's profile as strings, each starting as "", so no getter returns null for a field
 * the reply lacked. getUserInfo is an instance method that builds and returns a new entity instead
 * of filling the receiver. Callers therefore parse through any instance, for example new
 * UserInfoEntity().getUserInfo(json). Fields are set only by that parse: the class exposes getters
 * and no setters.
 */
package com.solrifen.njau.activity.usercenter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's profile as the info pages show it (own page editable, others' read only).
 */
public class UserInfoEntity implements Serializable {
	private String nameUser = "";
	private String nameSchUser = "";
	private String introduce = "";
	private String nameDepartment = "";
	private String codeDepartment = "";
	private String schoolYear = "";
	// the major
	private String special = "";
	private String nameHometown = "";
	private String codeHometown = "";
	private String dateBirth = "";
	private String qq = "";
	private String email = "";
	private String moblie = "";
	private String codeSex = "";
	private String photoUser = "";
	private String userCertifyUrl = "";
	private String usercertifyinfo = "";
	private String age = "";
	private String isAttention = "";
	private String aliasAttention = "";
	private String constellation = "";

	/**
	 * Builds a profile from the reply. Keys are the field names, except "major" for special and
	 * "mobile" for moblie; absent ones become "".
	 */
	public UserInfoEntity getUserInfo(JSONObject json) throws JSONException {
		// The receiver is left unchanged; only the returned object carries the reply's values.
		UserInfoEntity ui = new UserInfoEntity();
		ui.nameUser = str(json, "nameUser");
		ui.nameSchUser = str(json, "nameSchUser");
		ui.introduce = str(json, "introduce");
		ui.nameDepartment = str(json, "nameDepartment");
		ui.codeDepartment = str(json, "codeDepartment");
		ui.schoolYear = str(json, "schoolYear");
		ui.special = str(json, "major");
		ui.nameHometown = str(json, "nameHometown");
		ui.codeHometown = str(json, "codeHometown");
		ui.dateBirth = str(json, "dateBirth");
		ui.qq = str(json, "qq");
		ui.email = str(json, "email");
		ui.moblie = str(json, "mobile");
		ui.codeSex = str(json, "codeSex");
		ui.photoUser = str(json, "photoUser");
		ui.userCertifyUrl = str(json, "userCertifyUrl");
		ui.usercertifyinfo = str(json, "usercertifyinfo");
		ui.age = str(json, "age");
		ui.isAttention = str(json, "isAttention");
		ui.aliasAttention = str(json, "aliasAttention");
		ui.constellation = str(json, "constellation");
		return ui;
	}

	/**
	 * A key that is absent or JSON null gives "". Other values are returned as text by getString,
	 * so an age of 20 comes back as "20".
	 */
	private static String str(JSONObject jo, String key) throws JSONException {
		return jo.isNull(key) ? "" : jo.getString(key);
	}

	public String getNameUser() {
		return nameUser;
	}

	public String getNameSchUser() {
		return nameSchUser;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getNameDepartment() {
		return nameDepartment;
	}

	public String getCodeDepartment() {
		return codeDepartment;
	}

	public String getSchoolYear() {
		return schoolYear;
	}

	public String getSpecial() {
		return special;
	}

	public String getNameHometown() {
		return nameHometown;
	}

	public String getCodeHometown() {
		return codeHometown;
	}

	public String getDateBirth() {
		return dateBirth;
	}

	public String getQq() {
		return qq;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Returns the value read from the "mobile" key; the getter keeps the field's spelling.
	 */
	public String getMoblie() {
		return moblie;
	}

	public String getCodeSex() {
		return codeSex;
	}

	public String getPhotoUser() {
		return photoUser;
	}

	public String getUserCertifyUrl() {
		return userCertifyUrl;
	}

	public String getUsercertifyinfo() {
		return usercertifyinfo;
	}

	public String getAge() {
		return age;
	}

	public String getIsAttention() {
		return isAttention;
	}

	public String getAliasAttention() {
		return aliasAttention;
	}

	public String getConstellation() {
		return constellation;
	}
}

package com.solrifen.njau.activity.usercenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A visitor of the user's page, as listed in the user centre.
 */
public class VisitorList implements Serializable {
	private String visitorCode = "";
	private String visitorPhoto = "";
	private String codeSex = "";
	private String userCertifyUrl = "";

	/**
	 * Reads the "visitorList" array of the whole user-centre reply; each element holds
	 * visitorCode, visitorPhoto, codeSex and userCertifyUrl (absent ones become ""). Throws
	 * JSONException when the array is missing.
	 */
	public List<VisitorList> getVisitorList(JSONObject json) throws JSONException {
		List<VisitorList> list = new ArrayList<VisitorList>();
		JSONArray arr = json.getJSONArray("visitorList");
		for (int i = 0, len = arr.length(); i < len; i++) {
			JSONObject jo = arr.getJSONObject(i);
			VisitorList v = new VisitorList();
			v.visitorCode = jo.isNull("visitorCode") ? "" : jo.getString("visitorCode");
			v.visitorPhoto = jo.isNull("visitorPhoto") ? "" : jo.getString("visitorPhoto");
			v.codeSex = jo.isNull("codeSex") ? "" : jo.getString("codeSex");
			v.userCertifyUrl = jo.isNull("userCertifyUrl") ? "" : jo.getString("userCertifyUrl");
			list.add(v);
		}
		return list;
	}

	public String getVisitorCode() {
		return visitorCode;
	}

	public String getVisitorPhoto() {
		return visitorPhoto;
	}

	public String getCodeSex() {
		return codeSex;
	}

	public String getUserCertifyUrl() {
		return userCertifyUrl;
	}
}

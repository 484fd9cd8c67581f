package com.solrifen.njau.activity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user mentioned with "@" in a post or comment, or offered by the @ picker.
 */
public class AtListEntity implements Serializable {
	private String codeUser = "";
	private String nameUser = "";

	/**
	 * Reads the array under key, each element holding codeUser and nameUser. Throws JSONException
	 * when key is missing or not an array; absent fields become "".
	 */
	public static List<AtListEntity> getAtList(JSONObject json, String key) throws JSONException {
		List<AtListEntity> list = new ArrayList<AtListEntity>();
		JSONArray arr = json.getJSONArray(key);
		for (int i = 0, len = arr.length(); i < len; i++) {
			JSONObject jo = arr.getJSONObject(i);
			AtListEntity ae = new AtListEntity();
			ae.codeUser = jo.isNull("codeUser") ? "" : jo.getString("codeUser");
			ae.nameUser = jo.isNull("nameUser") ? "" : jo.getString("nameUser");
			list.add(ae);
		}
		return list;
	}

	/**
	 * The @ picker's candidates (atFind reply); its elements have the same keys as an atList.
	 */
	public static List<AtListEntity> getAllAtList(JSONObject json, String key) throws JSONException {
		return getAtList(json, key);
	}

	public String getCodeUser() {
		return codeUser;
	}

	public String getNameUser() {
		return nameUser;
	}
}

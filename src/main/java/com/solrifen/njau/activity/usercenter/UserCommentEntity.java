package com.solrifen.njau.activity.usercenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment left on one of the user's shared feed items, shown on the user's detail page.
 */
public class UserCommentEntity implements Serializable {
	private String idPost = "";
	private String codeUser = "";
	private String nameUser = "";
	private String iconUser = "";
	private String codeSex = "";
	private String commContent = "";
	private String timestamp = "";

	/**
	 * Reads the array under key; each element holds the fields above under their own names
	 * (absent ones become ""). Throws JSONException when key is missing or not an array.
	 */
	public List<UserCommentEntity> getComment(JSONObject json, String key) throws JSONException {
		List<UserCommentEntity> list = new ArrayList<UserCommentEntity>();
		JSONArray arr = json.getJSONArray(key);
		for (int i = 0, len = arr.length(); i < len; i++) {
			JSONObject jo = arr.getJSONObject(i);
			UserCommentEntity c = new UserCommentEntity();
			c.idPost = str(jo, "idPost");
			c.codeUser = str(jo, "codeUser");
			c.nameUser = str(jo, "nameUser");
			c.iconUser = str(jo, "iconUser");
			c.codeSex = str(jo, "codeSex");
			c.commContent = str(jo, "commContent");
			c.timestamp = str(jo, "timestamp");
			list.add(c);
		}
		return list;
	}

	private static String str(JSONObject jo, String key) throws JSONException {
		return jo.isNull(key) ? "" : jo.getString(key);
	}

	public String getIdPost() {
		return idPost;
	}

	public String getCodeUser() {
		return codeUser;
	}

	public String getNameUser() {
		return nameUser;
	}

	public String getIconUser() {
		return iconUser;
	}

	public String getCodeSex() {
		return codeSex;
	}

	public String getCommContent() {
		return commContent;
	}

	public String getTimestamp() {
		return timestamp;
	}
}

/*
 * Turns a JSON array of collected topics into entities whose fields start as "" and can be read
 * only through getters. The static getUserSubject is the only place the fields are set.
 */
package com.solrifen.njau.activity.usercenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A featured topic the user collected.
 */
public class UserSubjectEntity implements Serializable {
	private String idSubject = "";
	private String posterUrl = "";
	private String titleSubject = "";
	private String descSubject = "";
	private String numCommet = "";
	private String timeFavorite = "";

	/**
	 * Reads the array under key; elements hold idSubject, posterUrl, titleSubject, descSubject,
	 * numComment and timeFavorite (absent ones become ""). Throws JSONException when key is
	 * missing or not an array.
	 */
	public static List<UserSubjectEntity> getUserSubject(JSONObject json, String key) throws JSONException {
		List<UserSubjectEntity> list = new ArrayList<UserSubjectEntity>();
		JSONArray arr = json.getJSONArray(key);
		// The length is read once. An empty array gives an empty list, never null.
		for (int i = 0, len = arr.length(); i < len; i++) {
			JSONObject jo = arr.getJSONObject(i);
			UserSubjectEntity s = new UserSubjectEntity();
			s.idSubject = str(jo, "idSubject");
			s.posterUrl = str(jo, "posterUrl");
			s.titleSubject = str(jo, "titleSubject");
			s.descSubject = str(jo, "descSubject");
			// The key read is spelled numComment, while the field and its getter keep numCommet.
			// Renaming either side must still read this key.
			s.numCommet = str(jo, "numComment");
			s.timeFavorite = str(jo, "timeFavorite");
			list.add(s);
		}
		return list;
	}

	/**
	 * An absent or JSON null key gives "". Numbers are returned as text by getString.
	 */
	private static String str(JSONObject jo, String key) throws JSONException {
		return jo.isNull(key) ? "" : jo.getString(key);
	}

	public String getIdSubject() {
		return idSubject;
	}

	public String getPosterUrl() {
		return posterUrl;
	}

	public String getTitleSubject() {
		return titleSubject;
	}

	public String getDescSubject() {
		return descSubject;
	}

	public String getNumCommet() {
		return numCommet;
	}

	public String getTimeFavorite() {
		return timeFavorite;
	}
}

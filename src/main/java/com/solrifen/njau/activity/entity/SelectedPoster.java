package com.solrifen.njau.activity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cover picture of the home page's header pager, cached by FinalDb.
 */
public class SelectedPoster implements Serializable {
	// FinalDb key (0 until stored)
	private int id;
	private String posterImgUrl = "";
	private String title = "";

	/**
	 * Reads the array under key, each element holding posterImgUrl and title. Throws
	 * JSONException when key is missing or not an array.
	 */
	public List<SelectedPoster> getPoster(JSONObject json, String key) throws JSONException {
		List<SelectedPoster> list = new ArrayList<SelectedPoster>();
		JSONArray arr = json.getJSONArray(key);
		for (int i = 0, len = arr.length(); i < len; i++) {
			JSONObject jo = arr.getJSONObject(i);
			SelectedPoster sp = new SelectedPoster();
			sp.posterImgUrl = jo.isNull("posterImgUrl") ? "" : jo.getString("posterImgUrl");
			sp.title = jo.isNull("title") ? "" : jo.getString("title");
			list.add(sp);
		}
		return list;
	}

	public String getPosterImgUrl() {
		return posterImgUrl;
	}

	public String getTitle() {
		return title;
	}
}

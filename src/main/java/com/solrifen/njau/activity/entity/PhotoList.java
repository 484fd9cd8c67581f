package com.solrifen.njau.activity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One photo: thumbnail url, large url and its id. Travels in Intents (GalleryActivity "photoList").
 */
public class PhotoList implements Serializable {
	private String photoId = "";
	private String photoUrl = "";
	private String largePhotoUrl = "";

	/**
	 * Reads the array under key, each element holding photoId, photoUrl and largePhotoUrl (absent
	 * ones become ""). Throws JSONException when key is missing or not an array.
	 */
	public static List<PhotoList> getPhotoList(JSONObject json, String key) throws JSONException {
		List<PhotoList> list = new ArrayList<PhotoList>();
		JSONArray arr = json.getJSONArray(key);
		for (int i = 0, len = arr.length(); i < len; i++) {
			JSONObject jo = arr.getJSONObject(i);
			PhotoList pl = new PhotoList();
			pl.setPhotoId(jo.isNull("photoId") ? "" : jo.getString("photoId"));
			pl.setPhotoUrl(jo.isNull("photoUrl") ? "" : jo.getString("photoUrl"));
			pl.setLargePhotoUrl(jo.isNull("largePhotoUrl") ? "" : jo.getString("largePhotoUrl"));
			list.add(pl);
		}
		return list;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getLargePhotoUrl() {
		return largePhotoUrl;
	}

	public void setLargePhotoUrl(String largePhotoUrl) {
		this.largePhotoUrl = largePhotoUrl;
	}
}

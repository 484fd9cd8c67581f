package com.solrifen.njau.activity.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data of the home page kept between launches; FinalDb stores it as the single row with id 1.
 */
public class HomePageEntity implements Serializable {
	private int id;
	private String latestAnnouncement = "";

	/**
	 * Reads the home page reply; only latestAnnouncement is kept (absent gives "").
	 */
	public static HomePageEntity getData(JSONObject json) throws JSONException {
		HomePageEntity hpe = new HomePageEntity();
		hpe.latestAnnouncement = json.isNull("latestAnnouncement") ? "" : json.getString("latestAnnouncement");
		return hpe;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLatestAnnouncement(String latestAnnouncement) {
		this.latestAnnouncement = latestAnnouncement;
	}

	public String getLatestAnnouncement() {
		return latestAnnouncement;
	}
}

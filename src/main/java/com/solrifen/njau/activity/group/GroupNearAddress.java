package com.solrifen.njau.activity.group;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place near the user offered as a circle's location.
 */
public class GroupNearAddress implements Serializable {
	private String idLocation = "";
	private String nameLocation = "";
	private String distance = "";

	/**
	 * Reads the reply's "list" array; elements hold idLocation, nameLocation and distance (absent
	 * ones become ""). Throws JSONException when the array is missing.
	 */
	public List<GroupNearAddress> getNearAddress(JSONObject json) throws JSONException {
		List<GroupNearAddress> list = new ArrayList<GroupNearAddress>();
		JSONArray arr = json.getJSONArray("list");
		for (int i = 0, len = arr.length(); i < len; i++) {
			JSONObject jo = arr.getJSONObject(i);
			GroupNearAddress a = new GroupNearAddress();
			a.idLocation = jo.isNull("idLocation") ? "" : jo.getString("idLocation");
			a.nameLocation = jo.isNull("nameLocation") ? "" : jo.getString("nameLocation");
			a.distance = jo.isNull("distance") ? "" : jo.getString("distance");
			list.add(a);
		}
		return list;
	}

	public String getIdLocation() {
		return idLocation;
	}

	public String getNameLocation() {
		return nameLocation;
	}

	public String getDistance() {
		return distance;
	}
}

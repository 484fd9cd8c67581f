/*
 * Holds one medal or certification entry and builds lists of these entries from a named JSON
 * array.
 */
package com.solrifen.njau.activity.usercenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMedalEntity implements Serializable {

	private String desc;
	private String name;
	private String descGetmethod;
	private String url;
	
	/**
	 * Throws JSONException if jsonPoint is missing or is not an array, or if an element is not an
	 * object. Missing or null fields become "". descGetmethod gets the 获取方式: prefix only when
	 * present, so {"descGetmethod":"签到"} yields "获取方式:签到", while a null value yields "" and the
	 * adapter hides that row.
	 */
	public static List<UserMedalEntity> getData(JSONObject json,String jsonPoint) throws JSONException{
		List<UserMedalEntity> obj=new ArrayList<UserMedalEntity>();
		JSONArray jsa=json.getJSONArray(jsonPoint);
		int size=jsa.length();
		JSONObject jo;
		UserMedalEntity pl;
		for(int i=0;i<size;i++){
			jo=jsa.getJSONObject(i);
			pl=new UserMedalEntity();
			pl.setDesc(jo.isNull("desc") ? "" : jo.getString("desc"));
			pl.setName(jo.isNull("name") ? "" : jo.getString("name"));
			pl.setDescGetmethod(jo.isNull("descGetmethod")?"":"获取方式:"+jo.getString("descGetmethod"));
			pl.setUrl(jo.isNull("url") ? "" : jo.getString("url"));
			obj.add(pl);
		}
		return obj;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDescGetmethod() {
		return descGetmethod;
	}

	public void setDescGetmethod(String descGetmethod) {
		this.descGetmethod = descGetmethod;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

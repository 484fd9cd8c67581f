/*
 * Parses a named JSON array of medal records into a list of new entity objects, one per array
 * element, each holding three URL strings. A null or absent key in an element becomes an empty
 * string, so parsed items never hold null in these fields.
 */
package com.solrifen.njau.activity.userdetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedalListEntity implements Serializable{

	private String url;
	private String urlSlogo;
	private String urlLlogo;
	
	/**
	 * Works on any instance and leaves that instance unfilled. If the key is missing or an element
	 * is not an object, the org.json getters throw JSONException and no list is returned.
	 */
	public List<MedalListEntity> getMedalList(JSONObject json,String jsonPoint) throws JSONException{
		List<MedalListEntity> medalList = new ArrayList<MedalListEntity>();
		
			JSONArray jsonArray = json.getJSONArray(jsonPoint);
			int length = jsonArray.length();
			for(int i = 0; i < length; i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				MedalListEntity medalEntity = new MedalListEntity();
				medalEntity.setUrlLlogo(jsonObject.isNull("urlLlogo")?"":jsonObject.getString("urlLlogo"));
				medalEntity.setUrlSlogo(jsonObject.isNull("urlSlogo")?"":jsonObject.getString("urlSlogo"));
				medalEntity.setUrl(jsonObject.isNull("url")?"":jsonObject.getString("url"));
				medalList.add(medalEntity);
			}
		
		return medalList;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setUrlSlogo(String urlSlogo) {
		this.urlSlogo = urlSlogo;
	}
	public void setUrlLlogo(String urlLlogo) {
		this.urlLlogo = urlLlogo;
	}
	
	
}

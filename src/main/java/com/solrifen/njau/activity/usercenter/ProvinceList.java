/*
 * Turns a JSON response into a list of district records. getProvince reads the "list" array and
 * copies five string fields from each element into a new ProvinceList, keeping the array order.
 */
package com.solrifen.njau.activity.usercenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceList {
	private String codeDistrict;
	private String nameDistrict;
	private String levDistrict;
	private String codeParent;
	private String timeModify;
	
	public static List<ProvinceList> getProvince(JSONObject jsonObject) throws JSONException{
		// Throws JSONException when "list" is absent or is not an array, so the caller gets no
		// partial result.
		JSONArray json = jsonObject.getJSONArray("list");
		List<ProvinceList> province = new ArrayList<ProvinceList>();
		JSONObject jo = null;
		ProvinceList pro = null;
		// The length is read once; an empty array yields an empty list, not null.
		for (int i = 0, count = json.length(); i < count; i++) {
			jo = json.getJSONObject(i);
			pro = new ProvinceList();
			// isNull is true both for a missing key and for JSON null, so in either case the field
			// stores an empty string rather than null.
			pro.setCodeDistrict(jo.isNull("codeDistrict") ? "" : jo.getString("codeDistrict"));
			pro.setNameDistrict(jo.isNull("nameDistrict") ? "" : jo.getString("nameDistrict"));
			pro.setLevDistrict(jo.isNull("levDistrict") ? "" : jo.getString("levDistrict"));
			pro.setCodeParent(jo.isNull("codeParent") ? "" : jo.getString("codeParent"));
			pro.setTimeModify(jo.isNull("timeModify") ? "" : jo.getString("timeModify"));
			province.add(pro);
		}
		return province;
	}
	
	public String getCodeDistrict() {
		return codeDistrict;
	}
	public void setCodeDistrict(String codeDistrict) {
		this.codeDistrict = codeDistrict;
	}
	public String getNameDistrict() {
		return nameDistrict;
	}
	public void setNameDistrict(String nameDistrict) {
		this.nameDistrict = nameDistrict;
	}
	public String getLevDistrict() {
		return levDistrict;
	}
	public void setLevDistrict(String levDistrict) {
		this.levDistrict = levDistrict;
	}
	public String getCodeParent() {
		return codeParent;
	}
	public void setCodeParent(String codeParent) {
		this.codeParent = codeParent;
	}
	public String getTimeModify() {
		return timeModify;
	}
	public void setTimeModify(String timeModify) {
		this.timeModify = timeModify;
	}
}

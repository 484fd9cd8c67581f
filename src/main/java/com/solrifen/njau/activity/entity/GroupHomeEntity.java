package com.solrifen.njau.activity.entity;

import com.solrifen.njau.activity.activities.DynamicUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A circle: its card in lists and its home page. The home page also carries the first page of
 * posts (dynamicList). Travels in Intents and is stored by FinalDb (indexNum orders the grid).
 */
public class GroupHomeEntity implements Serializable {
	// FinalDb key (0 until stored)
	private int id;
	private int indexNum;
	private String idCircle = "";
	private String nameCircle = "";
	private String imageCircle = "";
	private String idImage = "";
	private String descCircle = "";
	// "1" open, "2" on application
	private String rangeCircle = "";
	private String idLocation = "";
	private String nameLocation = "";
	private String latitude = "";
	private String longitude = "";
	private String codeCirclecat = "";
	private String nameCirclecat = "";
	private String codeCreator = "";
	private String nameCreator = "";
	private String numMember = "";
	private String numPost = "";
	private String numEssence = "";
	private String numApply = "";
	// "1" creator, "2" member, "3" applied, "4" none
	private String memberState = "";
	private String canOperate = "";
	private String canJoin = "";
	private String flagChat = "";
	private String flagSchcertify = "";
	private String nameCircleLevel = "";
	private String circleLevelDesc = "";
	private String flagNoRead = "";
	// not stored and not sent along: the posts live in their own table
	private transient List<DynamicParentEntity> dynamicList;

	/**
	 * Builds a circle from the object under key; the reply's "list" array, when present, gives the
	 * first page of posts. Throws JSONException when key is missing or not an object.
	 */
	public GroupHomeEntity getGoupDetail(JSONObject json, String key) throws JSONException {
		GroupHomeEntity ghe = fill(json.getJSONObject(key));
		if (!json.isNull("list")) {
			ghe.dynamicList = DynamicUtil.resolveDynamicList(json, "list");
		}
		return ghe;
	}

	/**
	 * Builds one circle per element of the array under key. Throws JSONException when key is
	 * missing or not an array.
	 */
	public List<GroupHomeEntity> setAll(JSONObject json, String key) throws JSONException {
		List<GroupHomeEntity> list = new ArrayList<GroupHomeEntity>();
		JSONArray arr = json.getJSONArray(key);
		for (int i = 0, len = arr.length(); i < len; i++) {
			list.add(fill(arr.getJSONObject(i)));
		}
		return list;
	}

	// Absent or null keys become "".
	private static GroupHomeEntity fill(JSONObject jo) throws JSONException {
		GroupHomeEntity g = new GroupHomeEntity();
		g.idCircle = str(jo, "idCircle");
		g.nameCircle = str(jo, "nameCircle");
		g.imageCircle = str(jo, "imageCircle");
		g.idImage = str(jo, "idImage");
		g.descCircle = str(jo, "descCircle");
		g.rangeCircle = str(jo, "rangeCircle");
		g.idLocation = str(jo, "idLocation");
		g.nameLocation = str(jo, "nameLocation");
		g.latitude = str(jo, "latitude");
		g.longitude = str(jo, "longitude");
		g.codeCirclecat = str(jo, "codeCirclecat");
		g.nameCirclecat = str(jo, "nameCirclecat");
		g.codeCreator = str(jo, "codeCreator");
		g.nameCreator = str(jo, "nameCreator");
		g.numMember = str(jo, "numMember");
		g.numPost = str(jo, "numPost");
		g.numEssence = str(jo, "numEssence");
		g.numApply = str(jo, "numApply");
		g.memberState = str(jo, "memberState");
		g.canOperate = str(jo, "canOperate");
		g.canJoin = str(jo, "canJoin");
		g.flagChat = str(jo, "flagChat");
		g.flagSchcertify = str(jo, "flagSchcertify");
		g.nameCircleLevel = str(jo, "nameCircleLevel");
		g.circleLevelDesc = str(jo, "circleLevelDesc");
		g.flagNoRead = str(jo, "flagNoRead");
		return g;
	}

	private static String str(JSONObject jo, String key) throws JSONException {
		return jo.isNull(key) ? "" : jo.getString(key);
	}

	/**
	 * Never null: empty when the reply had no posts or the entity came from FinalDb or an Intent.
	 */
	public List<DynamicParentEntity> getDynamicList() {
		if (dynamicList == null) {
			dynamicList = new ArrayList<DynamicParentEntity>();
		}
		return dynamicList;
	}

	public void setIndexNum(int indexNum) {
		this.indexNum = indexNum;
	}

	public String getIdCircle() {
		return idCircle;
	}

	public String getNameCircle() {
		return nameCircle;
	}

	public String getImageCircle() {
		return imageCircle;
	}

	public void setImageCircle(String imageCircle) {
		this.imageCircle = imageCircle;
	}

	public String getIdImage() {
		return idImage;
	}

	public String getDescCircle() {
		return descCircle;
	}

	public String getRangeCircle() {
		return rangeCircle;
	}

	public String getIdLocation() {
		return idLocation;
	}

	public String getNameLocation() {
		return nameLocation;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getCodeCirclecat() {
		return codeCirclecat;
	}

	public String getNameCirclecat() {
		return nameCirclecat;
	}

	public String getCodeCreator() {
		return codeCreator;
	}

	public String getNameCreator() {
		return nameCreator;
	}

	public String getNumMember() {
		return numMember;
	}

	public String getNumPost() {
		return numPost;
	}

	public String getNumEssence() {
		return numEssence;
	}

	public String getNumApply() {
		return numApply;
	}

	public void setNumApply(String numApply) {
		this.numApply = numApply;
	}

	public String getMemberState() {
		return memberState;
	}

	public String getCanOperate() {
		return canOperate;
	}

	public void setCanOperate(String canOperate) {
		this.canOperate = canOperate;
	}

	public String getCanJoin() {
		return canJoin;
	}

	public String getFlagChat() {
		return flagChat;
	}

	public String getFlagSchcertify() {
		return flagSchcertify;
	}

	public String getNameCircleLevel() {
		return nameCircleLevel;
	}

	public String getCircleLevelDesc() {
		return circleLevelDesc;
	}

	public String getFlagNoRead() {
		return flagNoRead;
	}
}

/*
 * Turns server JSON into events in two ways: setAll reads a full detail, getMovementList reads
 * rows of a list. Both call fill, which copies every scalar key through str so a missing or null
 * key becomes "". setAll then adds what list rows lack, in a set order: it falls back to the
 * caller's id, hands the final idActivity to DynamicUtil.resolveCommentList as the comments' post
 * id, and replaces the photo list and sign-up fields only when their keys are present. List rows
 * keep the empty defaults for comments, photos and person.
 */
package com.solrifen.njau.activity.entity;

import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.movement.PersonalData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event, with its photos, comments and the user's saved sign-up data (person). Stored by FinalDb
 * (timestamp is the sorting column).
 */
public class MovementEntity implements Serializable {
	// FinalDb key (0 until stored)
	private int id;
	private String idActivity = "";
	private String titleActivity = "";
	private String nameCreator = "";
	private String timeCreateShow = "";
	private String timeBeginShow = "";
	private String timeEndShow = "";
	private String nameLocation = "";
	private String latitude = "";
	private String longitude = "";
	private String codeActivitytype = "";
	private String nameActivitytype = "";
	private String idCircle = "";
	private String nameCircle = "";
	private String organizer = "";
	// "1" public, "2" friends, "3" circle members
	private String range = "";
	private String cost = "";
	// "0" upcoming, "1" running, "2" over
	private String state = "";
	private String statActivity = "";
	// "1" direct, "2" with the sign-up form
	private String methodJoin = "";
	private String isJoin = "";
	private String isMyFavorite = "";
	private String descUrl = "";
	// "1" official organiser
	private String flagOfficial = "";
	private String imagePoster = "";
	private String bigImagePoster = "";
	private String photoSize = "";
	private String commentSize = "";
	private String totalCount = "";
	private String timestamp = "";
	/**
	 * Starts empty so rows from getMovementList and details without photoList never return null
	 * here.
	 */
	private List<PhotoList> photoList = new ArrayList<PhotoList>();
	/**
	 * Created up front so setAll can fill it without a null check; rows that skip the person key
	 * keep a fresh PersonalData.
	 */
	private PersonalData person = new PersonalData();
	private List<CommentEntity> comments = new ArrayList<CommentEntity>();

	/**
	 * Reads an event detail or a page of its comments. Comments come from "commentsList" with
	 * idActivity as their idPost; the photos from "photoList", the sign-up data from the "person"
	 * object. Absent keys leave "" or empty lists.
	 */
	public static MovementEntity setAll(JSONObject json, String idActivity) throws JSONException {
		MovementEntity me = fill(json);
		// Fallback only when the reply gave no idActivity and the caller passed one: a reply
		// without the key plus argument "42" gives "42"; a reply "7" plus argument "42" keeps "7".
		if (me.idActivity.length() == 0 && idActivity != null) {
			me.idActivity = idActivity;
		}
		// Must follow the fallback, because the comments take me.idActivity as their idPost; moved
		// earlier, they would get "" whenever the reply lacks idActivity. The field is replaced by
		// whatever the resolver returns.
		me.comments = DynamicUtil.resolveCommentList(json, me.idActivity);
		// isNull is true for a missing key and for JSON null, so both keep the empty default; a
		// value that is not an array makes getPhotoList throw.
		if (!json.isNull("photoList")) {
			me.photoList = PhotoList.getPhotoList(json, "photoList");
		}
		if (!json.isNull("person")) {
			// Throws JSONException when person holds something other than an object; each missing
			// subkey becomes "".
			JSONObject jo = json.getJSONObject("person");
			me.person.setRealName(str(jo, "realName"));
			me.person.setTel(str(jo, "tel"));
			me.person.setAddress(str(jo, "address"));
			me.person.setQq(str(jo, "qq"));
			me.person.setEmail(str(jo, "email"));
		}
		return me;
	}

	/**
	 * Builds one event per element of the array under key (list rows: no comments or photos).
	 * Throws JSONException when key is missing or not an array.
	 */
	public static List<MovementEntity> getMovementList(JSONObject json, String key) throws JSONException {
		List<MovementEntity> list = new ArrayList<MovementEntity>();
		// An empty array returns an empty list; one element that is not an object throws, and no
		// partial list is returned.
		JSONArray arr = json.getJSONArray(key);
		for (int i = 0, len = arr.length(); i < len; i++) {
			list.add(fill(arr.getJSONObject(i)));
		}
		return list;
	}

	private static MovementEntity fill(JSONObject jo) throws JSONException {
		MovementEntity me = new MovementEntity();
		me.idActivity = str(jo, "idActivity");
		me.titleActivity = str(jo, "titleActivity");
		me.nameCreator = str(jo, "nameCreator");
		me.timeCreateShow = str(jo, "timeCreateShow");
		me.timeBeginShow = str(jo, "timeBeginShow");
		me.timeEndShow = str(jo, "timeEndShow");
		me.nameLocation = str(jo, "nameLocation");
		me.latitude = str(jo, "latitude");
		me.longitude = str(jo, "longitude");
		me.codeActivitytype = str(jo, "codeActivitytype");
		me.nameActivitytype = str(jo, "nameActivitytype");
		me.idCircle = str(jo, "idCircle");
		me.nameCircle = str(jo, "nameCircle");
		me.organizer = str(jo, "organizer");
		me.range = str(jo, "range");
		me.cost = str(jo, "cost");
		me.state = str(jo, "state");
		me.statActivity = str(jo, "statActivity");
		me.methodJoin = str(jo, "methodJoin");
		me.isJoin = str(jo, "isJoin");
		me.isMyFavorite = str(jo, "isMyFavorite");
		me.descUrl = str(jo, "descUrl");
		me.flagOfficial = str(jo, "flagOfficial");
		me.imagePoster = str(jo, "imagePoster");
		me.bigImagePoster = str(jo, "bigImagePoster");
		me.photoSize = str(jo, "photoSize");
		me.commentSize = str(jo, "commentSize");
		me.totalCount = str(jo, "totalCount");
		me.timestamp = str(jo, "timestamp");
		return me;
	}

	/**
	 * isNull covers both an absent key and an explicit JSON null, mapping each to "".
	 */
	private static String str(JSONObject jo, String key) throws JSONException {
		return jo.isNull(key) ? "" : jo.getString(key);
	}

	public String getIdActivity() {
		return idActivity;
	}

	public String getTitleActivity() {
		return titleActivity;
	}

	public String getNameCreator() {
		return nameCreator;
	}

	public String getTimeCreateShow() {
		return timeCreateShow;
	}

	public String getTimeBeginShow() {
		return timeBeginShow;
	}

	public String getTimeEndShow() {
		return timeEndShow;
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

	public String getCodeActivitytype() {
		return codeActivitytype;
	}

	public String getNameActivitytype() {
		return nameActivitytype;
	}

	public String getIdCircle() {
		return idCircle;
	}

	public String getNameCircle() {
		return nameCircle;
	}

	public String getOrganizer() {
		return organizer;
	}

	public String getRange() {
		return range;
	}

	public String getCost() {
		return cost;
	}

	public String getState() {
		return state;
	}

	public String getStatActivity() {
		return statActivity;
	}

	public String getMethodJoin() {
		return methodJoin;
	}

	public String getIsJoin() {
		return isJoin;
	}

	public String getIsMyFavorite() {
		return isMyFavorite;
	}

	public String getDescUrl() {
		return descUrl;
	}

	public String getFlagOfficial() {
		return flagOfficial;
	}

	public String getImagePoster() {
		return imagePoster;
	}

	public String getBigImagePoster() {
		return bigImagePoster;
	}

	public String getPhotoSize() {
		return photoSize;
	}

	public String getCommentSize() {
		return commentSize;
	}

	/**
	 * The only count with a setter; nothing ties it to comments.size(), so callers update it
	 * themselves after changing the comment list.
	 */
	public void setCommentSize(String commentSize) {
		this.commentSize = commentSize;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public List<PhotoList> getPhotoList() {
		return photoList;
	}

	/**
	 * Returns the held object, so edits through it change this entity's sign-up data.
	 */
	public PersonalData getPerson() {
		return person;
	}

	public List<CommentEntity> getComments() {
		return comments;
	}

	/**
	 * Replaces the list outright; null is stored as is, and getComments would then return null.
	 */
	public void setComments(List<CommentEntity> comments) {
		this.comments = comments;
	}
}

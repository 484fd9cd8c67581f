package com.solrifen.njau.activity.selected.json;

import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.selected.domain.SelectedTopicContent;
import com.solrifen.njau.activity.selected.domain.SelectedTopicEntity;
import com.solrifen.njau.activity.selected.domain.SelectedTopicWonderful;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the featured-topic reply into a SelectedTopicEntity.
 */
public class SelectedTopicJson {

	/**
	 * Keys: subjectTitle, subjectPoster, numComment, nextCommentPage, isFavorite, idSubject,
	 * contentList and moreContentList [{contentType, contentValue, maxImgUrl}], wonderfulList
	 * [{idSubject, titleSubject}] and commentList [comment, read by DynamicUtil.resolveComment with
	 * idSubject as its idPost]. Absent keys leave "" or an empty list. Never returns null: a reply
	 * that is not JSON gives an empty topic, and a broken part keeps what was read before it.
	 */
	public SelectedTopicEntity parseJson(String data) {
		SelectedTopicEntity ste = new SelectedTopicEntity();
		try {
			JSONObject json = new JSONObject(data);
			ste.setSubjectTitle(str(json, "subjectTitle"));
			ste.setSubjectPoster(str(json, "subjectPoster"));
			ste.setNumComment(str(json, "numComment"));
			ste.setNextCommentPage(str(json, "nextCommentPage"));
			ste.setIsFavorite(str(json, "isFavorite"));
			String idSubject = str(json, "idSubject");
			ste.setContentList(contents(json, "contentList"));
			ste.setMoreContentList(contents(json, "moreContentList"));
			if (!json.isNull("wonderfulList")) {
				JSONArray arr = json.getJSONArray("wonderfulList");
				for (int i = 0, len = arr.length(); i < len; i++) {
					JSONObject jo = arr.getJSONObject(i);
					ste.getWonderfulList().add(new SelectedTopicWonderful(str(jo, "idSubject"), str(jo, "titleSubject")));
				}
			}
			if (!json.isNull("commentList")) {
				JSONArray arr = json.getJSONArray("commentList");
				for (int i = 0, len = arr.length(); i < len; i++) {
					ste.getCommentList().add(DynamicUtil.resolveComment(arr.getJSONObject(i), idSubject));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ste;
	}

	private static ArrayList<SelectedTopicContent> contents(JSONObject json, String key) throws JSONException {
		ArrayList<SelectedTopicContent> list = new ArrayList<SelectedTopicContent>();
		if (!json.isNull(key)) {
			JSONArray arr = json.getJSONArray(key);
			for (int i = 0, len = arr.length(); i < len; i++) {
				JSONObject jo = arr.getJSONObject(i);
				list.add(new SelectedTopicContent(str(jo, "contentType"), str(jo, "contentValue"), str(jo, "maxImgUrl")));
			}
		}
		return list;
	}

	private static String str(JSONObject jo, String key) throws JSONException {
		return jo.isNull(key) ? "" : jo.getString(key);
	}
}

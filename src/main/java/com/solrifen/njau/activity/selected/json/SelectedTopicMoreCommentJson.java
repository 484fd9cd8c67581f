package com.solrifen.njau.activity.selected.json;

import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.selected.domain.SelectedTopicMoreComment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a further page of a topic's comments into a SelectedTopicMoreComment.
 */
public class SelectedTopicMoreCommentJson {

	/**
	 * Keys: nextPage, idSubject and list [comment, read by DynamicUtil.resolveComment with idSubject
	 * as its idPost]. Absent keys leave "" or an empty list. Never returns null: a reply that is not
	 * JSON gives an empty page.
	 */
	public SelectedTopicMoreComment parseJson(String data) {
		SelectedTopicMoreComment stmc = new SelectedTopicMoreComment();
		try {
			JSONObject json = new JSONObject(data);
			stmc.setNextPage(json.isNull("nextPage") ? "" : json.getString("nextPage"));
			String idSubject = json.isNull("idSubject") ? "" : json.getString("idSubject");
			if (!json.isNull("list")) {
				JSONArray arr = json.getJSONArray("list");
				for (int i = 0, len = arr.length(); i < len; i++) {
					stmc.getMoreCommentList().add(DynamicUtil.resolveComment(arr.getJSONObject(i), idSubject));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stmc;
	}
}

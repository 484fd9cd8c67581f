package com.solrifen.njau.activity.friends;

import android.content.Context;

import com.solrifen.njau.activity.entity.FriendTalkListEntity;
import com.solrifen.njau.activity.entity.FriendTalkMsgEntity;
import com.solrifen.njau.common.data.chat.ChatListHeadEntity;
import com.solrifen.njau.util.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsers for the friends screens.
 */
public class FriendsUtils {

	/**
	 * Reads a page of users: "list" [{codeUser, nameUser, codeSex, iconUser, nameSchool, fans,
	 * nameDepartment, userCertifyUrl, grade, timestamp}] and "moreUrl", the path of the next page.
	 * type is 4 for the search and the name list, 5 for the follow list; both replies have this
	 * shape. context is not read. Throws JSONException when "list" is missing.
	 */
	public static SearchFriendResultEntity resolveFriendResult(JSONObject json, int type, Context context)
			throws JSONException {
		List<SearchFriendEntity> lsfe = new ArrayList<SearchFriendEntity>();
		JSONArray arr = json.getJSONArray("list");
		for (int i = 0, len = arr.length(); i < len; i++) {
			lsfe.add(SearchFriendEntity.resolve(arr.getJSONObject(i)));
		}
		return new SearchFriendResultEntity(lsfe, json.isNull("moreUrl") ? "" : json.getString("moreUrl"));
	}

	/**
	 * Reads the server's history of the chat with partner: "list" [{codeUser (the sender),
	 * content, type, timestamp, audioTime}], oldest first. Each message gets the conversation's
	 * messageId and the partner's profile, is marked sent, and isUser is 1 for the current user's
	 * own messages. Throws JSONException when "list" is missing.
	 */
	public static List<FriendTalkMsgEntity> resolveChatList(JSONObject json, FriendTalkListEntity partner,
			Context context) throws JSONException {
		String me = ((BaseApplication) context.getApplicationContext()).getUserToken();
		String other = partner.getTalkCode();
		String messageId = new ChatListHeadEntity(other, me, false).getMessageId();
		List<FriendTalkMsgEntity> list = new ArrayList<FriendTalkMsgEntity>();
		JSONArray arr = json.getJSONArray("list");
		for (int i = 0, len = arr.length(); i < len; i++) {
			JSONObject jo = arr.getJSONObject(i);
			FriendTalkMsgEntity msg = new FriendTalkMsgEntity();
			String sender = str(jo, "codeUser");
			boolean mine = sender.equals(me);
			msg.setMessageId(messageId);
			msg.setTalkCode(sender);
			msg.setFriendCode(mine ? other : me);
			msg.setIsUser(mine ? 1 : 0);
			msg.setMessage(str(jo, "content"));
			msg.setType(str(jo, "type"));
			msg.setTimestamp(str(jo, "timestamp"));
			msg.setTime(str(jo, "timestamp"));
			msg.setAudioTime(str(jo, "audioTime"));
			msg.setTalkName(partner.getTalkName());
			msg.setTalkIcon(partner.getTalkIcon());
			msg.setSex(partner.getSex());
			msg.setUserCertifyUrl(partner.getUserCertifyUrl());
			msg.setSendsuccessflag(true);
			msg.setMsgSendStatus(0);
			list.add(msg);
		}
		return list;
	}

	private static String str(JSONObject jo, String key) throws JSONException {
		return jo.isNull(key) ? "" : jo.getString(key);
	}
}

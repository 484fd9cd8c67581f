/*
 * Turns each chat-store request into a call on a new DataWorkTask, passing the stored Context, the
 * payload objects and the caller's requestID. No method does the work itself or returns anything.
 * Several methods pass arguments of the same shape, so the requestID alone decides what the task
 * does with them.
 */
package com.solrifen.njau.common.data.chat;

import android.content.Context;

import com.solrifen.njau.activity.entity.FriendTalkListEntity;
import com.solrifen.njau.activity.entity.FriendTalkMsgEntity;
import com.solrifen.njau.common.data.localstorage.DataWorkTask;

import java.io.Serializable;
import java.util.List;

/**
 * As with the other managers, only the data and requestID reach the task, never the method name.
 */
public class ChatDataManager implements IChat {

	private Context mContext = null;

	public ChatDataManager(Context context) {
		mContext = context;
	}

	/**
	 * 插入接收的私信，并更新会话列表
	 */
	@Override
	public void InsertChatAcceptData(final FriendTalkMsgEntity ftme, final ChatListHeadEntity che, int requestID) {
		// Takes the same arguments as InsertChatSendData, so a received message and a sent one
		// differ only by requestID.
		new DataWorkTask().start(mContext, ftme, che, requestID);
	}

	/**
	 * 插入本地发送的私信
	 */
	@Override
	public void InsertChatSendData(final FriendTalkMsgEntity ftme, final ChatListHeadEntity che, int requestID) {
		new DataWorkTask().start(mContext, ftme, che, requestID);
	}

	@Override
	public void QueryAllChatData(final ChatListHeadEntity che, int requestID) {
		// Identical to QueryWhoseChatData. The head's timeStamp, "" for the first page, reaches
		// the task inside che.
		new DataWorkTask().start(mContext, che, requestID);
	}

	@Override
	public void QueryWhoseChatData(final ChatListHeadEntity che, int requestID) {
		new DataWorkTask().start(mContext, che, requestID);
	}

	@Override
	public void DeleteWhoseChatData(final ChatListHeadEntity che, int requestID) {
		new DataWorkTask().start(mContext, che, requestID);
	}

	@Override
	public void DeleteWhoseOneChatData(final ChatListHeadEntity che, int requestID) {
		// Only requestID separates this from deleting the whole conversation. The head's
		// nextMessage travels inside che.
		new DataWorkTask().start(mContext, che, requestID);
	}

	@Override
	public void UpdateOneChatMessageState(final FriendTalkMsgEntity ftme, final ChatListHeadEntity che, int requestID) {
		new DataWorkTask().start(mContext, ftme, che, requestID);
	}

	@Override
	public void InsertChatFormNet(final List<FriendTalkMsgEntity> lftme, int requestID) {
		// The list must be Serializable (an ArrayList is)
		new DataWorkTask().start(mContext, (Serializable) lftme, requestID);
	}

	@Override
	public void UpdateFriendList(final List<FriendTalkListEntity> lftle, final ChatListHeadEntity che, int requestID) {
		// Two payloads reach the task: the friend list, cast as in InsertChatFormNet, and the head
		// carrying friendListtimestamp.
		new DataWorkTask().start(mContext, (Serializable) lftle, che, requestID);
	}
}

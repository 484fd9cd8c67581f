package com.solrifen.njau.common.data.chat;

import com.solrifen.njau.activity.entity.FriendTalkListEntity;
import com.solrifen.njau.activity.entity.FriendTalkMsgEntity;

import java.util.List;

/**
 * One-to-one chat in the local store. The head names the conversation (partner and current
 * user); the requestID chooses the task's operation.
 */
public interface IChat {
	public void InsertChatAcceptData(final FriendTalkMsgEntity ftme, final ChatListHeadEntity che, int requestID);//接收私信
	public void InsertChatSendData(final FriendTalkMsgEntity ftme, final ChatListHeadEntity che, int requestID);//发送私信
	public void QueryAllChatData(final ChatListHeadEntity che, int requestID);//查询会话列表
	public void QueryWhoseChatData(final ChatListHeadEntity che, int requestID);//查询与某用户的私信
	public void DeleteWhoseChatData(final ChatListHeadEntity che, int requestID);//删除与某用户的所有私信
	public void DeleteWhoseOneChatData(final ChatListHeadEntity che, int requestID);//删除与某用户的某一私信
	public void UpdateOneChatMessageState(final FriendTalkMsgEntity ftme, final ChatListHeadEntity che, int requestID);//更新发送状态
	public void InsertChatFormNet(final List<FriendTalkMsgEntity> lftme, int requestID);//写入服务器上的聊天记录
	public void UpdateFriendList(final List<FriendTalkListEntity> lftle, final ChatListHeadEntity che, int requestID);//写入好友列表
}

/*
 * Declares the private-message store operations, each taking a message or unread-count entity plus
 * a request ID. MTalkDataManager implements every method by starting a DataWorkTask. Every method
 * returns void, so no result comes back through a return value.
 */
package com.solrifen.njau.common.data.mtalk;

import com.solrifen.njau.activity.entity.MTalkMsgEntity;
import com.solrifen.njau.activity.entity.MTalkNoReadEntity;

public interface IMtalk {
	public void InsertMTalkAcceptData(final MTalkMsgEntity mtme, int requestID);//接收私信
	public void InsertMTalkSendData(final MTalkMsgEntity mtme, int requestID);//发送私信
	public void QueryWhoseMTalkData(final MTalkMsgEntity mtme,int requestID);//查询该用户相关联的某用户的所有私信
	public void DeleteWhoseOneMTalkData(final MTalkMsgEntity mtme, int requestID);//删除改用户相关联的某用户的某一私信
	public void InsertNoReadMTalkData(final MTalkNoReadEntity mtnre, int requestID);//写入未读插入
	public void QueryNoReadMTalkData(final MTalkNoReadEntity mtnre, int requestID);//查询未读
	public void QueryWhoseMTalkMoreData(final MTalkMsgEntity mtme,int requestID);//查询更多某用户私信
	public void UpdateMTalkData(final MTalkMsgEntity mtme,int requestID);//更新状态

}

/*
 * Implements IMtalk by handing each call's entity and request ID, together with the stored
 * context, to a new DataWorkTask. All eight method bodies are identical. The insert, query, delete
 * and update methods therefore differ only in the arguments their callers pass, and which store
 * operation runs is not decided in this class. Nothing is returned or awaited, and the context is
 * the only state kept.
 */
package com.solrifen.njau.common.data.mtalk;

import android.content.Context;

import com.solrifen.njau.activity.entity.MTalkMsgEntity;
import com.solrifen.njau.activity.entity.MTalkNoReadEntity;
import com.solrifen.njau.common.data.localstorage.DataWorkTask;

public class MTalkDataManager implements IMtalk {

	/**
	 * Set once in the constructor and passed into every DataWorkTask; a null context given here
	 * reaches each task unchanged.
	 */
	private Context mContext = null;

	public MTalkDataManager(Context context) {
		mContext = context;
	}
	/**
	 * @param mtme 
	 *	插入接收消息
	 */
	@Override
	public void InsertMTalkAcceptData(final MTalkMsgEntity mtme, int requestID) {
		new DataWorkTask().start(mContext, mtme, requestID);
	}
	/**
	 * @param mtme 
	 *	插入本地发送的消息
	 */
	@Override
	public void InsertMTalkSendData(final MTalkMsgEntity mtme, int requestID) {
		new DataWorkTask().start(mContext, mtme, requestID);
	}
	/**
	 * @param mtme 
	 * 获取该用户相关联的某用户的所有私信
	 */
	@Override
	public void QueryWhoseMTalkData(final MTalkMsgEntity mtme, int requestID) {
		new DataWorkTask().start(mContext, mtme, requestID);
	}
	/**
	 * @param mtme 
	 * 删除该用户关联的某用户的私信
	 */
	@Override
	public void DeleteWhoseOneMTalkData(final MTalkMsgEntity mtme, int requestID) {
		new DataWorkTask().start(mContext, mtme, requestID);
	}
	/**
	 * @param mtnre
	 * 向私信表插入未读消息
	 */
	@Override
	public void InsertNoReadMTalkData(final MTalkNoReadEntity mtnre, int requestID) {
		new DataWorkTask().start(mContext, mtnre, requestID);
		
	}
	/**
	 * @param mtnre
	 * 获取来自各个同学的未读消息
	 */
	@Override
	public void QueryNoReadMTalkData(final MTalkNoReadEntity mtnre, int requestID) {
		new DataWorkTask().start(mContext, mtnre, requestID);
		
	}

	@Override
	public void QueryWhoseMTalkMoreData(final MTalkMsgEntity mtme, int requestID) {
		new DataWorkTask().start(mContext, mtme, requestID);
		
	}

	@Override
	public void UpdateMTalkData(final MTalkMsgEntity mtme, int requestID) {
		new DataWorkTask().start(mContext, mtme, requestID);
		
	}

}

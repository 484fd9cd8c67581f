/*
 * Implements ISelected by forwarding each call, with the stored context and its request ID, to a
 * new DataWorkTask. The read methods pass null as the data. QuerySelectedData is the only method
 * that logs its request ID first.
 */
package com.solrifen.njau.common.data.selected;

import android.content.Context;

import com.solrifen.njau.activity.entity.HomePageEntity;
import com.solrifen.njau.activity.entity.NoticeEntity;
import com.solrifen.njau.activity.entity.SelectedPoster;
import com.solrifen.njau.common.data.localstorage.DataWorkTask;
import com.solrifen.njau.util.LogUtil;

import java.io.Serializable;
import java.util.List;

public class SelectedDBManager implements ISelected {
	
	private Context mContext = null;
	public SelectedDBManager(Context context) {
		mContext = context;
	}
	/**
	 * 读取 校园精选信息
	 */
	
	@Override
	public void QuerySelectedData(int requestID) {
		LogUtil.getLogger().d("requestID="+requestID);
		new DataWorkTask().start(mContext, null, requestID);
	}


	@Override
	public void InsertSelectedData(final List<SelectedPoster> posterEntity,
			int requestID) {
		// The task takes a Serializable, so the List is cast. The cast throws ClassCastException
		// at run time if the list's class is not Serializable; ArrayList is Serializable.
		new DataWorkTask().start(mContext, (Serializable)posterEntity, requestID);
	}
	/**
	 * 主页信息
	 */
	@Override
	public void InsertHomePageData(final HomePageEntity hpe, int requestID) {
		new DataWorkTask().start(mContext, hpe, requestID);
	}
	/**
	 * 获取通知未读信息数
	 */
	@Override
	public void QueryNoticeNoRead(int requestID) {
		new DataWorkTask().start(mContext, null, requestID);
	}
	/**
	 * 插入通知未读信息数
	 */
	@Override
	public void InsertNoticeNoRead(final NoticeEntity ne, int requestID) {
		new DataWorkTask().start(mContext, ne, requestID);
	}



}

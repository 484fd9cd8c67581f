/*
 * Implements IPaperFly by starting a new DataWorkTask with the stored context, an entity or null,
 * and the caller's request ID. Both query methods pass null as the entity, so they differ from
 * each other only by request ID.
 */
package com.solrifen.njau.common.data.paperfly;

import android.content.Context;

import com.solrifen.njau.activity.entity.PaperFlyEntity;
import com.solrifen.njau.common.data.localstorage.DataWorkTask;

public class PaperFlyDataManager implements IPaperFly {

	private Context mContext = null;

	public PaperFlyDataManager(Context context) {
		mContext = context;
	}
	/**
	 * 获取所有纸飞机消息
	 */
	@Override
	public void QueryPaperFlyData(int requestId) {
		new DataWorkTask().start(mContext, null, requestId);
	}
	/**
	 * 纸飞机插入
	 */
	@Override
	public void InsertPaperFlyData(final PaperFlyEntity pfe, int requestId) {
		new DataWorkTask().start(mContext, pfe, requestId);
	}
	/**
	 * 获取最后一条纸飞机消息
	 */
	@Override
	public void QueryleastPaperFlyData(int requestId) {
		// Makes the same call as QueryPaperFlyData, so only the request ID can make this fetch the
		// last message instead of all of them.
		new DataWorkTask().start(mContext, null, requestId);
	}
	/**
	 * 删除一条纸飞机消息
	 */
	@Override
	public void DeletePaperFlyData(final PaperFlyEntity pfe, int requestId) {
		new DataWorkTask().start(mContext, pfe, requestId);
	}
	/**
	 * 修改一条纸飞机消息状态
	 */
	@Override
	public void UpdatePaperFlyData(final PaperFlyEntity pfe, int requestId) {
		new DataWorkTask().start(mContext, pfe, requestId);
	}

}

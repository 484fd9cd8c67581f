package com.solrifen.njau.common.data.activities;

import android.content.Context;

import com.solrifen.njau.activity.entity.DynamicParentEntity;
import com.solrifen.njau.common.data.localstorage.DataWorkTask;

import java.io.Serializable;
import java.util.List;

/**
 * Like the other managers, only the data and requestID reach the task.
 */
public class ActivitiesDataManager implements IActivities {

	private Context mContext = null;

	public ActivitiesDataManager(Context context) {
		mContext = context;
	}

	/**
	 * 写入动态（第一条的 isClearDB 为真时先清空）
	 */
	@Override
	public void InsertORUpdateActivitiesData(final List<DynamicParentEntity> lme, int requestID) {
		new DataWorkTask().start(mContext, (Serializable) lme, requestID);
	}

	/**
	 * 读取最新的动态
	 */
	@Override
	public void QueryActivitiesDataAll(int requestID) {
		new DataWorkTask().start(mContext, null, requestID);
	}
}

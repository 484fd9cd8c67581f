package com.solrifen.njau.common.data.activities;

import com.solrifen.njau.activity.entity.DynamicParentEntity;

import java.util.List;

/**
 * The feed cache of the dynamic tab; the requestID chooses the task's operation.
 */
public interface IActivities {
	public void InsertORUpdateActivitiesData(final List<DynamicParentEntity> lme, int requestID);//写入动态
	public void QueryActivitiesDataAll(int requestID);//读取最新的动态
}

/*
 * Wraps one feed item for storage and sorting: an int feedType, a long timestamp, a clearDB flag
 * and seven slots for the kind-specific details. All slots start null. The setters place no limit
 * on how many slots are filled or whether the filled one matches feedType, so the getters of
 * unused kinds return null.
 */
package com.solrifen.njau.activity.entity;

import java.io.Serializable;

/**
 * One feed item: feedType says which of the sub-entities is set. Stored by FinalDb (DataWorkTask
 * 103/104) with its sub-entities; timestamp is the sorting column.
 */
public class DynamicParentEntity implements Serializable {
	// FinalDb key (0 until stored)
	private int id;
	// when true the stored feed is wiped before this batch is saved
	private boolean clearDB;
	/**
	 * An int, while each sub-entity keeps its own string feedType. Setting this one does not
	 * update theirs.
	 */
	private int feedType;
	/**
	 * A long that defaults to 0 until set. The sub-entities hold their own text timestamps, which
	 * are not converted into this field.
	 */
	private long timestamp;
	private DynamicCircleEntity dynamicCircleEntity;
	/**
	 * Holds a DynamicFriendRecommendEntity; its accessors use the short name FR.
	 */
	private DynamicFriendRecommendEntity dynamicFREntity;
	/**
	 * Same type as dynamicCommentEntity but a separate slot, so setting one leaves the other null.
	 */
	private DynamicNestEntity dynamicNestEntity;
	private DynamicMessageEntity dynamicMessageEntity;
	private DynamicMovementEntity dynamicMovementEntity;
	// feedType 302: a comment, parsed like a nested post
	private DynamicNestEntity dynamicCommentEntity;
	private DynamicAtEntity dynamicAtEntity;

	public boolean isClearDB() {
		return clearDB;
	}

	public void setClearDB(boolean clearDB) {
		this.clearDB = clearDB;
	}

	public int getFeedType() {
		return feedType;
	}

	public void setFeedType(int feedType) {
		this.feedType = feedType;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public DynamicCircleEntity getDynamicCircleEntity() {
		return dynamicCircleEntity;
	}

	public void setDynamicCircleEntity(DynamicCircleEntity dynamicCircleEntity) {
		this.dynamicCircleEntity = dynamicCircleEntity;
	}

	public DynamicFriendRecommendEntity getDynamicFREntity() {
		return dynamicFREntity;
	}

	public void setDynamicFREntity(DynamicFriendRecommendEntity dynamicFREntity) {
		this.dynamicFREntity = dynamicFREntity;
	}

	public DynamicNestEntity getDynamicNestEntity() {
		return dynamicNestEntity;
	}

	public void setDynamicNestEntity(DynamicNestEntity dynamicNestEntity) {
		this.dynamicNestEntity = dynamicNestEntity;
	}

	public DynamicMessageEntity getDynamicMessageEntity() {
		return dynamicMessageEntity;
	}

	public void setDynamicMessageEntity(DynamicMessageEntity dynamicMessageEntity) {
		this.dynamicMessageEntity = dynamicMessageEntity;
	}

	public DynamicMovementEntity getDynamicMovementEntity() {
		return dynamicMovementEntity;
	}

	public void setDynamicMovementEntity(DynamicMovementEntity dynamicMovementEntity) {
		this.dynamicMovementEntity = dynamicMovementEntity;
	}

	public DynamicNestEntity getDynamicCommentEntity() {
		return dynamicCommentEntity;
	}

	public void setDynamicCommentEntity(DynamicNestEntity dynamicCommentEntity) {
		this.dynamicCommentEntity = dynamicCommentEntity;
	}

	public DynamicAtEntity getDynamicAtEntity() {
		return dynamicAtEntity;
	}

	public void setDynamicAtEntity(DynamicAtEntity dynamicAtEntity) {
		this.dynamicAtEntity = dynamicAtEntity;
	}
}

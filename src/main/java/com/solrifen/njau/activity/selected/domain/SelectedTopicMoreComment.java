package com.solrifen.njau.activity.selected.domain;

import com.solrifen.njau.activity.entity.CommentEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A further page of a topic's comments and the path of the page after it ("" when none).
 */
public class SelectedTopicMoreComment implements Serializable {
	private String nextPage = "";
	private ArrayList<CommentEntity> moreCommentList = new ArrayList<CommentEntity>();

	public String getNextPage() {
		return nextPage;
	}

	public void setNextPage(String nextPage) {
		this.nextPage = nextPage;
	}

	public ArrayList<CommentEntity> getMoreCommentList() {
		return moreCommentList;
	}
}

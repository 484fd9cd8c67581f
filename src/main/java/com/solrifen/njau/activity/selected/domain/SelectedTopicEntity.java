/*
 * Holds one featured topic as SelectedTopicJson.parseJson fills it: plain string fields and four
 * lists that start empty, so a reader never meets null unless a setter is handed one. The two
 * content lists are replaced through setters, while the related-topic and comment lists have only
 * getters and are filled by adding to the list the getter returns.
 */
package com.solrifen.njau.activity.selected.domain;

import com.solrifen.njau.activity.entity.CommentEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A featured topic: its blocks, the blocks behind "more", related topics and the first comments.
 * nextCommentPage is the server path of the next comment page.
 */
public class SelectedTopicEntity implements Serializable {
	private String subjectTitle = "";
	private String subjectPoster = "";
	/**
	 * Kept as the server's text; nothing here parses it into a number.
	 */
	private String numComment = "";
	/**
	 * Stays "" when the reply has no nextCommentPage, which is how a topic without further comment
	 * pages looks.
	 */
	private String nextCommentPage = "";
	// "1" when the user collected it
	private String isFavorite = "";
	/**
	 * Both content lists are swapped wholesale by parseJson, which builds each list first and then
	 * sets it.
	 */
	private ArrayList<SelectedTopicContent> contentList = new ArrayList<SelectedTopicContent>();
	private ArrayList<SelectedTopicContent> moreContentList = new ArrayList<SelectedTopicContent>();
	private ArrayList<SelectedTopicWonderful> wonderfulList = new ArrayList<SelectedTopicWonderful>();
	private ArrayList<CommentEntity> commentList = new ArrayList<CommentEntity>();

	public String getSubjectTitle() {
		return subjectTitle;
	}

	public void setSubjectTitle(String subjectTitle) {
		this.subjectTitle = subjectTitle;
	}

	public String getSubjectPoster() {
		return subjectPoster;
	}

	public void setSubjectPoster(String subjectPoster) {
		this.subjectPoster = subjectPoster;
	}

	public String getNumComment() {
		return numComment;
	}

	public void setNumComment(String numComment) {
		this.numComment = numComment;
	}

	public String getNextCommentPage() {
		return nextCommentPage;
	}

	public void setNextCommentPage(String nextCommentPage) {
		this.nextCommentPage = nextCommentPage;
	}

	public String getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}

	public ArrayList<SelectedTopicContent> getContentList() {
		return contentList;
	}

	public void setContentList(ArrayList<SelectedTopicContent> contentList) {
		this.contentList = contentList;
	}

	public ArrayList<SelectedTopicContent> getMoreContentList() {
		return moreContentList;
	}

	public void setMoreContentList(ArrayList<SelectedTopicContent> moreContentList) {
		this.moreContentList = moreContentList;
	}

	public ArrayList<SelectedTopicWonderful> getWonderfulList() {
		return wonderfulList;
	}

	/**
	 * Returned live: parseJson appends each comment straight into this list, so the entity owns it
	 * and callers see every later addition.
	 */
	public ArrayList<CommentEntity> getCommentList() {
		return commentList;
	}
}

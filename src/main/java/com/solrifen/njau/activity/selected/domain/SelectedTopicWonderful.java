/*
 * Pairs a related topic's id with its title; SelectedTopicJson builds one per wonderfulList entry,
 * and neither field changes after construction.
 */
package com.solrifen.njau.activity.selected.domain;

import java.io.Serializable;

/**
 * A related featured topic linked under a topic.
 */
public class SelectedTopicWonderful implements Serializable {
	private String idSubject = "";
	private String titleSubject = "";

	public SelectedTopicWonderful(String idSubject, String titleSubject) {
		this.idSubject = idSubject;
		this.titleSubject = titleSubject;
	}

	public String getIdSubject() {
		return idSubject;
	}

	public String getTitleSubject() {
		return titleSubject;
	}
}

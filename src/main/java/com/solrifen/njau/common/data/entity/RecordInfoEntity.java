package com.solrifen.njau.common.data.entity;

import java.io.Serializable;

/**
 * Voice recording settings from the server: the longest recording in seconds and the texts shown
 * beside the record button.
 */
public class RecordInfoEntity implements Serializable {
	private String grade = "";
	private String instructions = "";
	private String prompt = "";
	private int seconds;

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
}

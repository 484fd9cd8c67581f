package com.solrifen.njau.activity.entity;

import java.io.Serializable;

/**
 * A province or a school (a district row with levDistrict telling which), cached by FinalDb for the
 * school picker. Its code is the key, so saving a list again updates the rows in place.
 */
public class PrivinceSchool implements Serializable {
	// FinalDb key, always equal to codeDistrict
	private String id;
	private String codeDistrict = "";
	private String nameDistrict = "";
	private String levDistrict = "";
	// the province code of a school
	private String codeParent = "";
	private String timeModify = "";

	public void setCodeDistrict(String codeDistrict) {
		this.codeDistrict = codeDistrict;
		this.id = codeDistrict;
	}

	public String getCodeDistrict() {
		return codeDistrict;
	}

	public String getNameDistrict() {
		return nameDistrict;
	}

	public void setNameDistrict(String nameDistrict) {
		this.nameDistrict = nameDistrict;
	}

	public String getLevDistrict() {
		return levDistrict;
	}

	public void setLevDistrict(String levDistrict) {
		this.levDistrict = levDistrict;
	}

	public String getCodeParent() {
		return codeParent;
	}

	public void setCodeParent(String codeParent) {
		this.codeParent = codeParent;
	}

	public void setTimeModify(String timeModify) {
		this.timeModify = timeModify;
	}
}

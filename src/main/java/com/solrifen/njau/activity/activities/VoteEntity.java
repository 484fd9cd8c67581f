/*
 * Holds one vote option with its text, percentage and count, plus a selection flag; the afinal
 * annotations map it to the t_vote table with idVoteItem stored in the voteId key column, and
 * Serializable lets it be put into intents or bundles.
 */
package com.solrifen.njau.activity.activities;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "t_vote")
public class VoteEntity implements Serializable{
	/**
	 * Selection state, read and written through the JavaBean-style boolean accessors isSelected
	 * and setSelected.
	 */
	private boolean selected;
	//投票项id
	@Id(column = "voteId")
	private String idVoteItem;
	//投票项内容
	private String voteItem;
	//投票项百分比
	private String votePercent;
	//投票项数目
	private int voteNum;
	
	
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean isSelected) {
		this.selected = isSelected;
	}
	public String getIdVoteItem() {
		return idVoteItem;
	}
	public void setIdVoteItem(String idVoteItem) {
		this.idVoteItem = idVoteItem;
	}
	public String getVoteItem() {
		return voteItem;
	}
	public void setVoteItem(String voteItem) {
		this.voteItem = voteItem;
	}
	public String getVotePercent() {
		return votePercent;
	}
	public void setVotePercent(String votePercent) {
		this.votePercent = votePercent;
	}
	public int getVoteNum() {
		return voteNum;
	}
	public void setVoteNum(int voteNum) {
		this.voteNum = voteNum;
	}
	
}

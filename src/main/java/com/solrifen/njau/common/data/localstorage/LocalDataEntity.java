/*
 * Carries the outcome of one local-store query back to the code that started it: a DataWorkTask
 * fills the fields its request covers and passes the whole object through
 * DataTransmit.DataTransmitResponse as its Serializable payload. The fields are independent slots
 * rather than one structure, so the caller must know from the request ID which getters hold data;
 * every other list or object getter returns null. Serializing it also serializes whatever lists
 * and element objects it holds, so those must be serializable too.
 */
package com.solrifen.njau.common.data.localstorage;

import com.solrifen.njau.activity.entity.DynamicParentEntity;
import com.solrifen.njau.activity.entity.FriendTalkListEntity;
import com.solrifen.njau.activity.entity.FriendTalkMsgEntity;
import com.solrifen.njau.activity.entity.GroupHomeEntity;
import com.solrifen.njau.activity.entity.MTalkMsgEntity;
import com.solrifen.njau.activity.entity.MTalkNoReadEntity;
import com.solrifen.njau.activity.entity.MovementEntity;
import com.solrifen.njau.activity.entity.PaperFlyEntity;
import com.solrifen.njau.activity.entity.PrivinceSchool;
import com.solrifen.njau.activity.entity.SelectedPoster;

import java.io.Serializable;
import java.util.List;

/**
 * What a DataWorkTask query hands back to its caller; each request fills only its own fields.
 */
public class LocalDataEntity implements Serializable {
	/**
	 * Only this default ever sets it, and there is no setter, so getAppName always returns "".
	 */
	private String appName = "";
	/**
	 * The list and object fields start as null and stay null unless the running request calls
	 * their setter, so a reader must null-check any field its request does not fill.
	 */
	private List<DynamicParentEntity> listDynamicParentEntity;
	private List<PrivinceSchool> listPrivinceSchool;
	private List<MovementEntity> listMovementEntity;
	private List<PaperFlyEntity> listPaperFlyEntity;
	private List<FriendTalkListEntity> listFriendTalkListEntity;
	private List<FriendTalkMsgEntity> listFriendTalkMsgEntity;
	private List<GroupHomeEntity> gridList;
	// the paper plane row of the chat list (request 122), or the opened conversation's row (123)
	private FriendTalkListEntity tFriendTalkListEntity;
	// the incoming message just stored (request 119)
	private FriendTalkMsgEntity ftme;
	/**
	 * Starts as "" rather than null, so a request that never sets it still hands back a string; it
	 * becomes null only if a setter is given null.
	 */
	private String friendListtimestamp = "";
	// "1" after the conversation was deleted; "0" (default) allows fetching the server history
	private String deleteChatFlag = "0";
	private List<SelectedPoster> posterList;
	private MTalkNoReadEntity mtne;
	private List<MTalkMsgEntity> lmtle;

	/**
	 * Always "" (see the field), whatever request produced this object.
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * Every list setter stores the caller's own list, not a copy, and every getter returns that
	 * same reference, so changes made to the list by either side show through this object.
	 */
	public void setlistDynamicParentEntity(List<DynamicParentEntity> listDynamicParentEntity) {
		this.listDynamicParentEntity = listDynamicParentEntity;
	}

	public List<DynamicParentEntity> getlistDynamicParentEntity() {
		return listDynamicParentEntity;
	}

	public void setlistPrivinceSchool(List<PrivinceSchool> listPrivinceSchool) {
		this.listPrivinceSchool = listPrivinceSchool;
	}

	public List<PrivinceSchool> getlistPrivinceSchool() {
		return listPrivinceSchool;
	}

	public void setlistMovementEntity(List<MovementEntity> listMovementEntity) {
		this.listMovementEntity = listMovementEntity;
	}

	public List<MovementEntity> getlistMovementEntity() {
		return listMovementEntity;
	}

	public void setlistPaperFlyEntity(List<PaperFlyEntity> listPaperFlyEntity) {
		this.listPaperFlyEntity = listPaperFlyEntity;
	}

	public List<PaperFlyEntity> getlistPaperFlyEntity() {
		return listPaperFlyEntity;
	}

	public void setlistFriendTalkListEntity(List<FriendTalkListEntity> listFriendTalkListEntity) {
		this.listFriendTalkListEntity = listFriendTalkListEntity;
	}

	public List<FriendTalkListEntity> getlistFriendTalkListEntity() {
		return listFriendTalkListEntity;
	}

	public void setlistFriendTalkMsgEntity(List<FriendTalkMsgEntity> listFriendTalkMsgEntity) {
		this.listFriendTalkMsgEntity = listFriendTalkMsgEntity;
	}

	public List<FriendTalkMsgEntity> getlistFriendTalkMsgEntity() {
		return listFriendTalkMsgEntity;
	}

	public void setGridList(List<GroupHomeEntity> gridList) {
		this.gridList = gridList;
	}

	public List<GroupHomeEntity> getGridList() {
		return gridList;
	}

	public void settFriendTalkListEntity(FriendTalkListEntity tFriendTalkListEntity) {
		this.tFriendTalkListEntity = tFriendTalkListEntity;
	}

	public FriendTalkListEntity gettFriendTalkListEntity() {
		return tFriendTalkListEntity;
	}

	public void setFtme(FriendTalkMsgEntity ftme) {
		this.ftme = ftme;
	}

	public FriendTalkMsgEntity getFtme() {
		return ftme;
	}

	public void setFriendListtimestamp(String friendListtimestamp) {
		this.friendListtimestamp = friendListtimestamp;
	}

	public String getFriendListtimestamp() {
		return friendListtimestamp;
	}

	/**
	 * Any string is accepted; nothing here limits it to "0" or "1", so a reader comparing against
	 * "1" treats any other value, null included, like the default.
	 */
	public void setDeleteChatFlag(String deleteChatFlag) {
		this.deleteChatFlag = deleteChatFlag;
	}

	public String getDeleteChatFlag() {
		return deleteChatFlag;
	}

	public void setPosterList(List<SelectedPoster> posterList) {
		this.posterList = posterList;
	}

	public List<SelectedPoster> getPosterList() {
		return posterList;
	}

	public void setMtne(MTalkNoReadEntity mtne) {
		this.mtne = mtne;
	}

	public MTalkNoReadEntity getMtne() {
		return mtne;
	}

	public void setLmtle(List<MTalkMsgEntity> lmtle) {
		this.lmtle = lmtle;
	}

	public List<MTalkMsgEntity> getLmtle() {
		return lmtle;
	}
}

/*
 * Runs the app's local-storage reads and writes on a background thread, with one operation per
 * task run chosen by a numeric request ID. The start methods record the caller, the request ID and
 * one or two Serializable payloads. doInBackground opens a FinalDb database and switches on the ID
 * to a private helper, which may also read or write string values through PreferencesUtil. The
 * helper's result, or null for write-only operations, goes back on the main thread to the caller's
 * DataTransmit together with the same ID. The chat helpers tie FriendTalkListEntity rows,
 * FriendTalkMsgEntity rows and a preferences value of "0" or "1" together through one shared
 * messageId.
 */
package com.solrifen.njau.common.data.localstorage;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.solrifen.njau.activity.entity.DynamicParentEntity;
import com.solrifen.njau.activity.entity.FriendTalkListEntity;
import com.solrifen.njau.activity.entity.FriendTalkMsgEntity;
import com.solrifen.njau.activity.entity.GroupHomeEntity;
import com.solrifen.njau.activity.entity.HomePageEntity;
import com.solrifen.njau.activity.entity.MTalkMsgEntity;
import com.solrifen.njau.activity.entity.MTalkNoReadEntity;
import com.solrifen.njau.activity.entity.MovementEntity;
import com.solrifen.njau.activity.entity.NoticeEntity;
import com.solrifen.njau.activity.entity.PaperFlyEntity;
import com.solrifen.njau.activity.entity.PrivinceSchool;
import com.solrifen.njau.activity.entity.SelectedPoster;
import com.solrifen.njau.common.data.chat.ChatListHeadEntity;
import com.solrifen.njau.common.data.entity.GroupEntity;
import com.solrifen.njau.common.data.entity.RegisterEntity;
import com.solrifen.njau.common.data.entity.TimestampEntity;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.PreferencesUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * Both the inputs and the result are Serializable, so any entity or list can pass through the
 * single dispatch switch and be cast back by the helper that the request ID selects.
 */
public class DataWorkTask extends AsyncTask<Serializable, Integer, Serializable> {
	
	/**
	 * Stays -1 until a start method sets it; -1 matches no case in the switch, so a task run
	 * without start would return null.
	 */
	private int mRequestID = -1;
	/**
	 * Receives the result in onPostExecute; it is the same object as the Context passed to start,
	 * cast to DataTransmit.
	 */
	private DataTransmit mDataTm = null;
	/**
	 * Created anew inside doInBackground on every run, so the helpers below may only be called
	 * from there.
	 */
	private FinalDb mFinalDb = null;
	/**
	 * Needed by PreferencesUtil for every stored timestamp and chat flag.
	 */
	private Context mContext = null;

	// Escapes single quotes so a value can be embedded in a quoted SQL literal
	private static String escapeSql(String value) {
		// For example it's becomes it''s, which SQLite reads back as it's. A null value passes
		// through unchanged, so a caller that concatenates the result between quotes gets the text
		// 'null' in its where clause.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Only the first element's isClearDB decides whether every stored DynamicParentEntity row is
	 * deleted before the save. An empty list makes get(0) throw, and the catch below prints that
	 * exception and saves nothing. The caller gets null in every case.
	 */
	private void activitiesInsertOrUpdata(Serializable list) {
		try {
			List<DynamicParentEntity> lme = (List<DynamicParentEntity>) list;
			Log.v("dddd", "----------activitiesInsertOrUpdata------------:"+lme.size());
			if (lme.get(0).isClearDB()) {
				// 如果是新数据，就插入并全部清空原来数据
				mFinalDb.deleteByWhere(DynamicParentEntity.class, null);
			}
			mFinalDb.saveDeep(lme,DynamicParentEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns at most the 20 newest activities, by timestamp descending, wrapped in a
	 * LocalDataEntity for request 104.
	 */
	private Serializable activitiesQueryAllData() {
		LocalDataEntity ae = new LocalDataEntity();
		List<DynamicParentEntity> list = mFinalDb.findDeep(DynamicParentEntity.class,"timestamp desc", "20");
		ae.setlistDynamicParentEntity(list);
		return ae;
	}
	
	/**
	 * The timestamp is written to preferences under "registertimestamp" before the list is saved,
	 * and the same list object is returned wrapped. Request 115 reads that key back.
	 */
	private Serializable registerInsertDate (Serializable datalist, Serializable en){
		LocalDataEntity lde = new LocalDataEntity();
		List<PrivinceSchool> lps = (List<PrivinceSchool>) datalist;
		RegisterEntity re = (RegisterEntity) en;
		LogUtil.getLogger().d("registerInsertDate store timestamp:"+re.getmTimeStamp());
		PreferencesUtil.saveTimeStamp(mContext, "registertimestamp",re.getTimeStamp());
 		mFinalDb.saveDeep(lps,PrivinceSchool.class);
 		lde.setlistPrivinceSchool(lps);
		return lde;
	}
	
	/**
	 * Returns every stored PrivinceSchool row with no ordering, for request 116.
	 */
	private Serializable registerQueryData(){
		LocalDataEntity lde = new LocalDataEntity();
		List<PrivinceSchool> privicelist = mFinalDb.findDeep(PrivinceSchool.class);
		LogUtil.getLogger().d("registerQueryData size:"+privicelist.size());
		lde.setlistPrivinceSchool(privicelist);
		return lde;
	}
	
	/**
	 * Builds a fresh RegisterEntity from the preferences value under "registertimestamp". If the
	 * setter throws, the exception is printed and the entity is returned without a timestamp.
	 */
	private Serializable registerQueryTimeStamp(){
		RegisterEntity re = new RegisterEntity();
		LogUtil.getLogger().d("registerQueryTimeStamp");
		LogUtil.getLogger().d("registerQueryTimeStamp set timestamp:"+PreferencesUtil.getTimeStamp(mContext, "registertimestamp"));
		try {
			re.setmTimeStamp(PreferencesUtil.getTimeStamp(mContext, "registertimestamp"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}
	
	/**
	 * The argument is not read. Rows come back ordered by indexNum ascending, so the grid keeps
	 * the order of its stored index numbers.
	 */
	private Serializable QueryAllGroupData(Serializable s) {
		LogUtil.getLogger().d("----------QueryAllGroupData-----------");
		LocalDataEntity lde = new LocalDataEntity();
		List<GroupHomeEntity> lghe = mFinalDb.findDeep(GroupHomeEntity.class,
				"indexNum asc");
		lde.setGridList(lghe);
		return lde;
	}

	/**
	 * Deletes every row first and then saves the list, so afterwards the table holds exactly the
	 * last list passed in. An exception thrown by the save would leave the table empty.
	 */
	private void InsertAllGroupData(Serializable s) {
		LogUtil.getLogger().d("----------InsertAllGroupData-----------");
		mFinalDb.deleteByWhere(GroupHomeEntity.class, null);
		List<GroupHomeEntity> lgme = (List<GroupHomeEntity>) s;
		mFinalDb.saveDeep(lgme,GroupHomeEntity.class);
	}
	
	/**
	 * Only the group ID is taken from the input. The returned GroupEntity is new and carries the
	 * preferences value stored under that ID, which request 126 writes.
	 */
	private Serializable QueryGroupTimeStamp(Serializable s){
		
		String groupid = ((GroupEntity) s).getGroupID();
		GroupEntity ge = new GroupEntity(groupid);
		LogUtil.getLogger().d("QueryGroupTimeStamp get store timestamp:"+PreferencesUtil.getTimeStamp(mContext, groupid));
		ge.setTimeStamp(PreferencesUtil.getTimeStamp(mContext, groupid));
		LogUtil.getLogger().d("QueryGroupTimeStamp ge.getTimeStamp():"+ge.getTimeStamp());
		return ge;
	}
	
	/**
	 * The group ID itself is the preferences key, so each group keeps its own timestamp and a
	 * later call for the same group overwrites it.
	 */
	private void InsertGroupTimeStamp(Serializable s){
		GroupEntity ge = (GroupEntity) s;
		LogUtil.getLogger().d("InsertGroupTimeStamp ge.getTimeStamp():"+ge.getTimeStamp());
		PreferencesUtil.saveTimeStamp(mContext, ge.getGroupID(), ge.getTimeStamp());
	}
	
	/**
	 * Returns at most the 20 newest MovementEntity rows, by timestamp descending.
	 */
	private Serializable QueryMovenmentData(){
		LogUtil.getLogger().d("----------QueryMovenmentData-----------");
		LocalDataEntity lde = new LocalDataEntity();
		List<MovementEntity> lghe = mFinalDb.findDeep(MovementEntity.class,
				"timestamp desc", "20");
		lde.setlistMovementEntity(lghe);
		return lde;
	}
	
	/**
	 * Appends the list without clearing the table first, unlike the group and poster inserts.
	 */
	private void InsertMoventData(Serializable s){
		LogUtil.getLogger().d("----------InsertMoventData-----------");
		List<MovementEntity> lgme = (List<MovementEntity>) s;
		mFinalDb.saveDeep(lgme,MovementEntity.class);
	}
	
	/**
	 * Takes the newest row by sortTime, marks it "read" and passes the fetched list to update. If
	 * the table is empty, a fresh PaperFlyEntity is returned, so the caller never gets null from
	 * requests 135 and 138.
	 */
	private Serializable QueryleastPaperFlyData(){
		LogUtil.getLogger().d("----------QueryleastPaperFlyData-----------");
		PaperFlyEntity locpfd = new PaperFlyEntity();
		List<PaperFlyEntity> lghe = mFinalDb.findDeep(PaperFlyEntity.class,
				"sortTime desc");
		if(!lghe.isEmpty()){
			
			locpfd = lghe.get(0);
			locpfd.setReadflag("read");
			mFinalDb.update(lghe);
		}
		return locpfd;
	}
	
	/**
	 * Request 125 runs this before dropping the whole database.
	 */
	private void delPaperFlyData(){
		LogUtil.getLogger().d("----------delPaperFlyData-----------");
		mFinalDb.deleteByWhere(PaperFlyEntity.class, null);
	}
	
	/**
	 * Every paper-fly row, newest first. QueryAllChatData also uses it to build its paper-fly
	 * preview entry.
	 */
	private Serializable QueryPaperFlyData(){
		LogUtil.getLogger().d("----------QueryPaperFlyData-----------");
		LocalDataEntity lde = new LocalDataEntity();
		List<PaperFlyEntity> lghe = mFinalDb.findDeep(PaperFlyEntity.class,
				"sortTime desc");
		lde.setlistPaperFlyEntity(lghe);
		return lde;
	}
	
	/**
	 * Saves one PaperFlyEntity for request 134.
	 */
	private void InsertPaperFlyData(Serializable pfd){
		LogUtil.getLogger().d("----------InsertPaperFlyData-----------");
		PaperFlyEntity locpfd = (PaperFlyEntity) pfd;
		mFinalDb.saveDeep(locpfd);
	}

	/**
	 * Removes the single entity passed in, for request 137.
	 */
	private void DeletePaperFlyData(Serializable pfd){
		LogUtil.getLogger().d("----------DeletePaperFlyData-----------");
		PaperFlyEntity locpfd = (PaperFlyEntity) pfd;
		mFinalDb.delete(locpfd);
	}
	
	/**
	 * Sets the read flag on the passed entity and writes it back, for request 146.
	 */
	private void UpdatePaperFlyData(Serializable pfd){
		LogUtil.getLogger().d("----------DeletePaperFlyData-----------");
		PaperFlyEntity locpfd = (PaperFlyEntity) pfd;
		locpfd.setReadflag("read");
		mFinalDb.update(locpfd);
	}
	
	/**
	 * Stores an incoming chat message. The conversation row for the head's messageId is rebuilt
	 * from the head and the message. Profile fields are copied only when the head says it has icon
	 * data. The stored unread count is carried over and then adjusted. Both rows are saved, and
	 * the conversation's preferences flag is set to "0". The caller receives the incoming message
	 * wrapped in a LocalDataEntity.
	 */
	private Serializable InsertChatAcceptData(Serializable ftmf, Serializable che) {
		LogUtil.getLogger().d("----------InsertChatAcceptData-----------");
		FriendTalkListEntity FtlE = new FriendTalkListEntity();
		ChatListHeadEntity head = (ChatListHeadEntity) che;
		FriendTalkMsgEntity msg = (FriendTalkMsgEntity) ftmf;
		String messageid = head.getMessageId();
		LogUtil.getLogger().d("messageid："+messageid);
		
		// getHasIcon must not return null here, because the Boolean is unboxed by the if below.
		Boolean flag = head.getHasIcon();
		String talkicon = head.getTalkIconUrl();
		String talkname = head.getTalkName();
		String talksex = head.getSex();
		String userCertifyUrl = head.getUserCertifyUrl();

		FtlE.setMessageId(messageid);
		FtlE.setFriendCode(head.getAcceptName());
		FtlE.setTalkCode(head.getFromName());
		if (flag) {
			FtlE.setSex(talksex);
			FtlE.setTalkIcon(talkicon);
			FtlE.setTalkName(talkname);
			FtlE.setUserCertifyUrl(userCertifyUrl);
		}

		FtlE.setMessage(msg.getMessage());
		FtlE.setTime(msg.getTimestamp());
		FtlE.setTimestamp(msg.getTimestamp());
		FtlE.setType(msg.getType());
		msg.setMessageId(messageid);
		// The conversation row is found by messageid as its id. Copying its unread count into the
		// new object keeps the running count. Without this step the saved row would start from the
		// entity's default count.
		FriendTalkListEntity obj = mFinalDb.findById(messageid, FriendTalkListEntity.class);
 		if (obj != null) {
			LogUtil.getLogger().d("--obj.getNoReadCount()=="+obj.getNoReadCount()+"---obj.getMessageId()="+obj.getMessageId()+"----messageid="+messageid);
 			FtlE.setNoReadCount(obj.getNoReadCount());
		}else {
			LogUtil.getLogger().d("----obj==null-----------");
		}
		LogUtil.getLogger().d("-----FtlE.getNoReadCount()=="+FtlE.getNoReadCount());
		// Runs after the stored count has been copied, so the head's isNoRead flag adjusts the
		// carried-over value rather than a fresh one.
		FtlE.setNoReadCountbyBoolean(head.isNoRead(),true);
		LogUtil.getLogger().d("-----FtlE.getNoReadCount()=="+FtlE.getNoReadCount());
		
			mFinalDb.saveDeep(FtlE);
			mFinalDb.saveDeep(msg);
		
		// This flag is set to "0" whenever a message is stored and to "1" by the delete helpers.
		// QueryWhoseChatData returns it as the delete-chat flag.
		PreferencesUtil.saveTimeStamp(mContext, messageid, "0");
		LocalDataEntity lde = new LocalDataEntity();
		lde.setFtme((FriendTalkMsgEntity) ftmf);
		return lde;
	}

	/**
	 * Stores an outgoing message. Unlike the accept path, the profile fields and both time fields
	 * come from the message itself. The unread count is set with (false, true), the same call used
	 * below when a conversation is opened.
	 */
	private void InsertChatSendData(Serializable ftmf, Serializable che) {
		LogUtil.getLogger().d("----------InsertChatSendData-----------");
		FriendTalkListEntity FtlE = new FriendTalkListEntity();
		ChatListHeadEntity head = (ChatListHeadEntity) che;
		FriendTalkMsgEntity msg = (FriendTalkMsgEntity) ftmf;
		LogUtil.getLogger().d("----------head.getUserCertifyUrl()=="+head.getUserCertifyUrl());
		LogUtil.getLogger().d("-------msg.getUserCertifyUrl()==="+msg.getUserCertifyUrl());
		String messageid = head.getMessageId();
		FtlE.setMessageId(messageid);
		FtlE.setFriendCode(head.getAcceptName());
		FtlE.setTalkCode(head.getFromName());
		FtlE.setUserCertifyUrl(msg.getUserCertifyUrl());
		FtlE.setSex(((FriendTalkMsgEntity) ftmf).getSex());
		FtlE.setTalkIcon(((FriendTalkMsgEntity) ftmf).getTalkIcon());
		FtlE.setTalkName(((FriendTalkMsgEntity) ftmf).getTalkName());
		FtlE.setTimestamp(((FriendTalkMsgEntity) ftmf).getTimestamp());
		FtlE.setMessage(((FriendTalkMsgEntity) ftmf).getMessage());
		FtlE.setTime(((FriendTalkMsgEntity) ftmf).getTime());
		// Audio time is copied only when present, so a text message leaves the entity's default
		// value in place.
		if (((FriendTalkMsgEntity) ftmf).getAudioTime()!=null) {
			FtlE.setAudioTime(((FriendTalkMsgEntity) ftmf).getAudioTime());
		}
		FtlE.setType(((FriendTalkMsgEntity) ftmf).getType());
		FtlE.setNoReadCountbyBoolean(false,true);
		
		msg.setMessageId(messageid);
		
		
		mFinalDb.saveDeep(FtlE);
		mFinalDb.saveDeep(msg);
		PreferencesUtil.saveTimeStamp(mContext, messageid, "0");
	}
	
	/**
	 * Does the same as InsertChatSendData but sets neither time nor timestamp on the conversation
	 * row. It also passes (false, false) for the unread count. Request 220 uses it.
	 */
	private void InsertChatSendData2(Serializable ftmf, Serializable che) {
		LogUtil.getLogger().d("----------InsertChatSendData2-----------");
		FriendTalkListEntity FtlE = new FriendTalkListEntity();
		ChatListHeadEntity head = (ChatListHeadEntity) che;
		FriendTalkMsgEntity msg = (FriendTalkMsgEntity) ftmf;
		String messageid = head.getMessageId();
		FtlE.setMessageId(messageid);
		FtlE.setFriendCode(head.getAcceptName());
		FtlE.setTalkCode(head.getFromName());
		FtlE.setSex(msg.getSex());
		FtlE.setTalkIcon(msg.getTalkIcon());
		FtlE.setTalkName(msg.getTalkName());
		if (msg.getAudioTime()!=null) {
			FtlE.setAudioTime(msg.getAudioTime());
		}

		FtlE.setType(msg.getType());
		FtlE.setNoReadCountbyBoolean(false,false);
		FtlE.setMessage(msg.getMessage());
		LogUtil.getLogger().d("----msg.getUserCertifyUrl()="+msg.getUserCertifyUrl());
		LogUtil.getLogger().d("---head.getUserCertifyUrl()==="+head.getUserCertifyUrl());
		FtlE.setUserCertifyUrl(msg.getUserCertifyUrl());
		LogUtil.getLogger().d("----------msg.getMessage()="+msg.getMessage());
		msg.setMessageId(messageid);
		
		
		mFinalDb.saveDeep(FtlE);
		mFinalDb.saveDeep(msg);
		PreferencesUtil.saveTimeStamp(mContext, messageid, "0");
	}

	/**
	 * The first delete matches on time alone. Every message row with exactly that time is removed,
	 * whatever its messageId.
	 */
	private void DeleteWhoseOneChatData(Serializable ftmf) {
		LogUtil.getLogger().d("----------DeleteWhoseOneChatData-----------");
		ChatListHeadEntity head = (ChatListHeadEntity) ftmf;
		String msgTimestamp = head.getTimeStamp();
		String MessageId = head.getMessageId();
		String nextMsg = head.getNextMessage();
		FriendTalkListEntity FtlE = null;
		mFinalDb.deleteByWhere(FriendTalkMsgEntity.class, "time = '"
				+ escapeSql(msgTimestamp) + "'");
		// The conversation preview is refreshed only when the head carries no next message.
		// Otherwise the list row keeps its previous preview and the preferences flag is left
		// untouched.
		if (TextUtils.isEmpty(nextMsg)) {

			List<FriendTalkMsgEntity> lftme = mFinalDb.findAllByWhere(
					FriendTalkMsgEntity.class, "messageId ='" + escapeSql(MessageId)
							+ "'", "time asc");
			List<FriendTalkListEntity> lghe = mFinalDb.findAllByWhere(
					FriendTalkListEntity.class, "messageId ='" + escapeSql(MessageId)
							+ "'");
			// With the remaining messages in ascending time order, the last index is the newest.
			// For example, with 3 left, index is 3 and get(2) supplies the preview text and time.
			if (lftme.size() > 0) {
				int index = lftme.size();
				if (lghe.size() > 0) {
					FtlE = lghe.get(0);
					FtlE.setMessage(lftme.get(index - 1).getMessage());
					FtlE.setTime(lftme.get(index - 1).getTimestamp());
				}
			} else {
				// If no messages remain, the conversation row stays in place with an empty preview
				// and time.
				if (lghe.size() > 0) {

					FtlE = lghe.get(0);
					FtlE.setMessage("");
					FtlE.setTime("");
				}
			}
			if (FtlE != null) {

				mFinalDb.save(FtlE);
			}
			// "1" records that messages were deleted from this conversation. QueryWhoseChatData
			// reports it back as the delete-chat flag.
			PreferencesUtil.saveTimeStamp(mContext, MessageId, "1");
		}
	}
	
	/**
	 * Removes every message of one conversation but keeps its list row, with the preview text and
	 * time blanked.
	 */
	private void DeleteWhoseChatData(Serializable ftmf) {
		LogUtil.getLogger().d("----------DeleteWhoseChatData-----------");
		ChatListHeadEntity head = (ChatListHeadEntity) ftmf;
		String messageid = head.getMessageId();
		LogUtil.getLogger().d("DeleteWhoseChatData query myid ："+messageid);
		mFinalDb.deleteByWhere(FriendTalkMsgEntity.class, "messageId = '"
				+ escapeSql(messageid) + "'");
		List<FriendTalkListEntity> lghe = mFinalDb.findAllByWhere(
				FriendTalkListEntity.class, "messageId ='" + escapeSql(messageid) + "'");
		if (lghe.size() > 0) {
			FriendTalkListEntity FtlE = lghe.get(0);
			FtlE.setMessage("");
			FtlE.setTime("");
			mFinalDb.saveDeep(FtlE);
		}

		PreferencesUtil.saveTimeStamp(mContext, messageid, "1");
	}

	/**
	 * Builds the chat list. A fixed paper-fly entry shows the newest paper flight, or a default
	 * prompt when there is none. Next comes the friend-list timestamp from preferences. Last come
	 * the conversation rows for the head's acceptName, ordered by unread count and then time, both
	 * descending.
	 */
	private Serializable QueryAllChatData(Serializable ftmf) {
		LogUtil.getLogger().d("----------QueryAllChatData-----------");
		LocalDataEntity lde = new LocalDataEntity();
		LocalDataEntity qpf=  (LocalDataEntity) QueryPaperFlyData();
		List<PaperFlyEntity> lpe = qpf.getlistPaperFlyEntity();
		FriendTalkListEntity paperftle = new FriendTalkListEntity();
		paperftle.setTalkCode("99");
		paperftle.setSex("5");
		paperftle.setTalkIcon("");
		paperftle.setTime("");
		paperftle.setTimestamp("");
		paperftle.setTalkName("纸飞机");
		if (lpe!= null ) {
			if (lpe.size()>0) {
				LogUtil.getLogger().d("---------lpe.size()===="+lpe.size());
				// Because QueryPaperFlyData sorts by sortTime descending, index 0 is the newest
				// paper flight. Its sender name and text are joined with a colon.
				paperftle.setMessage(lpe.get(0).getNameUser()+":"+ lpe.get(0).getMessage());
				paperftle.setTime(lpe.get(0).getSortTime());
				paperftle.setTimestamp(lpe.get(0).getAcceptTime());
			}else {
				paperftle.setMessage("找朋友？先来扔只纸飞机吧！");
			}
			
		}else {
			paperftle.setMessage("找朋友？先来扔只纸飞机吧！");
		}
		lde.settFriendTalkListEntity(paperftle);
		lde.setFriendListtimestamp(PreferencesUtil.getTimeStamp(mContext, "FriendListtimestamp"));
		LogUtil.getLogger().d("getTimeStamp(mContext, FriendListtimestamp):"+PreferencesUtil.getTimeStamp(mContext, "FriendListtimestamp"));
		// A null acceptName passes through escapeSql unchanged, so the where clause below compares
		// friendCode with the text 'null'.
		String acceptname = ((ChatListHeadEntity) ftmf).getAcceptName();
		if (acceptname == null) {
			LogUtil.getLogger().d("--------acceptname==null=");
		} else {
			LogUtil.getLogger().d("--------acceptname==="+acceptname);
		}
		List<FriendTalkListEntity> lghe = mFinalDb.findAllByWhere(
				FriendTalkListEntity.class, "friendCode ='" + escapeSql(acceptname) + "'","  noReadCount desc, time desc");
		if (lghe == null) {
			LogUtil.getLogger().d("－－－－－－－－－－lghe==null==========");
		} else {
			LogUtil.getLogger().d("lghe.size="+lghe.size());
		}
		LogUtil.getLogger().d("QueryAllChatData !!!!!!!!acceptname==="+acceptname);
		lde.setlistFriendTalkListEntity(lghe);
		return lde;
	}
	
	/**
	 * The first argument is not read. Every message of the conversation is loaded. Only rows
	 * without the success flag whose status is 1 or 2 are moved to 3, each one updated on its own.
	 */
	private void updateWhoseChatData(Serializable ftmf, String messageId){
		LogUtil.getLogger().d("----------updateWhoseChatData-----------");
		String messageid = messageId;
		LogUtil.getLogger().d("messageid："+messageid);
		List<FriendTalkMsgEntity> lftme = mFinalDb.findAllByWhere(
				FriendTalkMsgEntity.class, "messageId = '" + escapeSql(messageid) + "'");
		for (FriendTalkMsgEntity ftme : lftme) {
			// 未发送成功的消息标记为发送失败
			if (!ftme.isSendsuccessflag()) {
				if (ftme.getMsgSendStatus()==2||ftme.getMsgSendStatus()==1) {
					ftme.setMsgSendStatus(3);
					mFinalDb.update(ftme);
				}
			}
		}
	}

	/**
	 * Returns one page of a conversation: up to 20 messages older than the head's timestamp,
	 * oldest first. Before that it moves unfinished sends to status 3, trims the conversation to
	 * 100 messages and resets the unread count on the conversation row.
	 */
	private Serializable QueryWhoseChatData(Serializable ftmf) {
		LogUtil.getLogger().d("----------QueryWhoseChatData-----------");
		LocalDataEntity lde = new LocalDataEntity();
		ChatListHeadEntity head = (ChatListHeadEntity) ftmf;
		List<FriendTalkListEntity> lftle;
		FriendTalkListEntity FtlE = null;
		String messageid = head.getMessageId();
		LogUtil.getLogger().d("messageid："+messageid);
		updateWhoseChatData(ftmf, messageid);
		String lastTimestamp = head.getTimeStamp();
		String where = "";
		// The head's timestamp must not be null. An empty string asks for the newest page, and any
		// other value asks for messages whose time sorts before it.
		if (lastTimestamp.equals("")) {
			where = "messageId = '" + escapeSql(messageid) + "'";
		} else {
			LogUtil.getLogger().d("mTime================" + lastTimestamp);
			where = "messageId = '" + escapeSql(messageid) + "' and time <'" + escapeSql(lastTimestamp) + "'";
		}
		List<FriendTalkMsgEntity> lftme = mFinalDb.findAllByWhere(
				FriendTalkMsgEntity.class, where,"time asc");
		if (!lftme.isEmpty()) {
			int size = lftme.size();
			LogUtil.getLogger().d("size================" + size);
			int i;
			for (i = 0; i < size; i++) {
				LogUtil.getLogger().d(
						"sorttimestmp=" + lftme.get(i).getTime());
			}
			// The ascending list ends with its newest rows, so the page is its last 20. For
			// example, with size 35 the page is subList(15, 35), which covers indices 15 to 34.
			if (size >= 20) {
				LogUtil.getLogger().d(
						"lftme.subList(size-20, size-1) size================"
								+ lftme.subList(size - 20, size).size());
				lde.setlistFriendTalkMsgEntity(lftme.subList(size - 20,
						size));

			}else {
				lde.setlistFriendTalkMsgEntity(lftme.subList(0, size));
				LogUtil.getLogger().d(
						"lftme.subList(0, size-1) size================"
								+ lftme.subList(0, size).size());
			}
			// Counts only the rows this query fetched. For example, with size 130 the loop deletes
			// indices 0 to 29, the 30 oldest, and 100 stay. The returned page is a view of the
			// in-memory list, so these deletes leave it unchanged.
			if (size>100) {
				//会话消息数量大于100 删除防止数据库过大
				for(i = 0; i< size -100;i++){
					mFinalDb.delete(lftme.get(i));
				}
			}
			// 界面上的friendlist
			lftle = mFinalDb.findAllByWhere(
					FriendTalkListEntity.class, "messageId = '" + escapeSql(messageid) +"'");
			// Opening the conversation resets its unread count with the same call
			// UpdateWhoseChatDataUnread uses.
			if (!lftle.isEmpty()) {
				FtlE = lftle.get(0);
				FtlE.setNoReadCountbyBoolean(false,true);
				mFinalDb.saveDeep(FtlE);
			}
			lde.settFriendTalkListEntity(FtlE);
			// When no messages match, none of these fields are set and the caller receives an
			// empty LocalDataEntity.
			lde.setDeleteChatFlag(PreferencesUtil.getTimeStamp(mContext, messageid));
			
		} 
		return lde;
	}
	
	/**
	 * Resets a conversation's unread count without loading its messages. Nothing happens if no row
	 * has that messageId as its id.
	 */
	private void UpdateWhoseChatDataUnread(Serializable ftmf) {
		LogUtil.getLogger().d("----------QueryWhoseChatData-----------");
		String messageid = ((ChatListHeadEntity) ftmf).getMessageId();
 		FriendTalkListEntity ftle = mFinalDb.findById(messageid,FriendTalkListEntity.class); 
		if (ftle!=null) {
			ftle.setNoReadCountbyBoolean(false,true);      
			mFinalDb.saveDeep(ftle);     
		}
	}
	
	/**
	 * Finds the sent message by its time alone and takes the first match in ascending order. It
	 * marks that row successful and copies the status from the passed message.
	 */
	private void UpdateChatDate(Serializable ftmf, Serializable che) {
		String time = ((FriendTalkMsgEntity) ftmf).getTime();
		
		List<FriendTalkMsgEntity> lghe = mFinalDb.findAllByWhere(
				FriendTalkMsgEntity.class, " time = '" + escapeSql(time)
						+ "'","time asc");
		if (lghe!=null ) {
			if (lghe.size()>0) {
				lghe.get(0).setSendsuccessflag(true);
				lghe.get(0).setMsgSendStatus(((FriendTalkMsgEntity) ftmf).getMsgSendStatus());
				mFinalDb.update(lghe.get(0));
			}
		}
	}
	
	/**
	 * Removes both the messages and the conversation row, then sets the conversation's flag to
	 * "1".
	 */
	private void DeleteWhoseFriendAllDate(Serializable ftmf){
		LogUtil.getLogger().d("--------DeleteWhoseFriendAllDate---------");
		String messageid = ((ChatListHeadEntity) ftmf).getMessageId();
		mFinalDb.deleteByWhere(FriendTalkMsgEntity.class, "messageId = '"
				+ escapeSql(messageid) + "'"); 
		mFinalDb.deleteByWhere(FriendTalkListEntity.class, "messageId = '"
				+ escapeSql(messageid) + "'"); 
		PreferencesUtil.saveTimeStamp(mContext, messageid, "1");
	}
	
	/**
	 * The friend-list timestamp is stored under "FriendListtimestamp", the key that
	 * QueryAllChatData reads back. After saving the new rows, the method returns every
	 * conversation row, unfiltered by friendCode, ordered by unread count and then time, both
	 * descending.
	 */
	private Serializable UpdateFriendList(Serializable ftmf,Serializable head){
		LogUtil.getLogger().d("--------UpdateFriendList---------");
		String FriendListtimestamp = ((ChatListHeadEntity) head).getFriendListtimestamp();
		PreferencesUtil.saveTimeStamp(mContext, "FriendListtimestamp", FriendListtimestamp);
		List<FriendTalkListEntity> currentftleList = (List<FriendTalkListEntity>) ftmf;
		//保存新的联系列表
		mFinalDb.saveDeep(currentftleList,FriendTalkListEntity.class);
		LocalDataEntity lde = new LocalDataEntity();
		
		//查找所有的记录
		List<FriendTalkListEntity> os = mFinalDb.findAllByWhere(FriendTalkListEntity.class, null," noReadCount desc, time desc");
		lde.setlistFriendTalkListEntity(os);
		return lde;
	}
	
	/**
	 * Saves a list of messages fetched from the network as they are. No conversation row or
	 * preferences flag is touched.
	 */
	private void InsertChatMsgFormNet(Serializable ftmf){
		LogUtil.getLogger().d("--------UpdateFriendList---------");
		List<FriendTalkMsgEntity> FtlE = (List<FriendTalkMsgEntity>) ftmf;
		mFinalDb.saveDeep(FtlE,FriendTalkMsgEntity.class);
	}
	/**
	 * The first conversation row whose talkCode equals the head's fromName supplies the profile
	 * fields, and hasIcon becomes true. These are the fields InsertChatAcceptData copies when
	 * hasIcon is true. With no match, a fresh head is returned with those fields left unset.
	 */
	private Serializable QueryWhoseChatIcon(Serializable ftmf){
		LogUtil.getLogger().d("--------QueryWhoseChatIcon---------");
		ChatListHeadEntity che = new ChatListHeadEntity();
		String fromname = ((ChatListHeadEntity) ftmf).getFromName();
		LogUtil.getLogger().d("QueryWhoseChatIcon  from token ："+fromname);
		List<FriendTalkListEntity> lftle = mFinalDb.findAllByWhere(FriendTalkListEntity.class, "talkCode = '" + escapeSql(fromname) +"'");
		if (lftle!=null &&lftle.size()>0) {
			che.setHasIcon(true);
			che.setTalkIconUrl(lftle.get(0).getTalkIcon());
			che.setTalkName(lftle.get(0).getTalkName());
			che.setSex(lftle.get(0).getSex());
			che.setUserCertifyUrl(lftle.get(0).getUserCertifyUrl());
		}
		return che;
	}
	
	/**
	 * Replaces the whole poster table: delete first, then save.
	 */
	private void InsertSelectedData(Serializable selected) {
		LogUtil.getLogger().d("--------InsertSelectedData---------");
		mFinalDb.deleteByWhere(SelectedPoster.class, null);
		List<SelectedPoster> lgme = (List<SelectedPoster>) selected;
		mFinalDb.saveDeep(lgme,SelectedPoster.class);
	}
	
	/**
	 * Returns all posters with no ordering.
	 */
	private Serializable QuerySelectedData(){
		LogUtil.getLogger().d("--------QuerySelectedData---------");
		LocalDataEntity lde = new LocalDataEntity();
		List<SelectedPoster> posterList = mFinalDb.findAll(SelectedPoster.class);
		lde.setPosterList(posterList);
		return lde;
	}
	
	/**
	 * Saves each notice as given and logs its id.
	 */
	private void InsertNoticeData(Serializable selected) {
		LogUtil.getLogger().d("--------InsertHomepageData---------");
		NoticeEntity noticeEntity = (NoticeEntity) selected;
		LogUtil.getLogger().d(noticeEntity.getIdNotice());
		mFinalDb.save(noticeEntity);
	}
	
	/**
	 * Returns the list itself, not wrapped in a LocalDataEntity, so the receiver of request 221
	 * must cast the result to a list.
	 */
	private Serializable QueryNoticeData(){
		List<NoticeEntity> os = mFinalDb.findAll(NoticeEntity.class);
		return (Serializable) os;
	}
	
	/**
	 * Fixing the id at 1 is what lets QueryHomePageData fetch the home page back with findById(1).
	 */
	private void InsertHomepageData(Serializable selected) {
		LogUtil.getLogger().d("--------InsertHomepageData---------");
		HomePageEntity homePageEntity = (HomePageEntity) selected;	
		homePageEntity.setId(1);
		mFinalDb.save(homePageEntity);
	}
	
	private Serializable QueryHomePageData(){
		return mFinalDb.findById(1, HomePageEntity.class);
	}
	
	/**
	 * Requests 139 and 140 both arrive here. A message is matched on the pair of messageId and
	 * timestamp.
	 */
	private void InsertMTalkData(Serializable mtalk){
		LogUtil.getLogger().d("--------InsertMTalkData---------");
		MTalkMsgEntity mTalkMsgEntity = (MTalkMsgEntity) mtalk;
		List<MTalkMsgEntity> ftmes = mFinalDb.findAllByWhere(
				MTalkMsgEntity.class, "messageId = '" + escapeSql(mTalkMsgEntity.getMessageId())+"' and timestamp = '"+escapeSql(mTalkMsgEntity.getTimestamp())+"' ", "timestamp asc");
		// When a row with the same messageId and timestamp exists, that stored row takes the
		// incoming send flag and is saved again in place of the incoming entity.
		if (!ftmes.isEmpty()) {
			for(int i = 0; i < ftmes.size();i++){
				LogUtil.getLogger().d("ftmes.get("+i+").getMessage()"+ftmes.get(i).getMessage());
			}
			ftmes.get(0).setSendsuccessflag(mTalkMsgEntity.isSendsuccessflag());
			mTalkMsgEntity = ftmes.get(0);
		}
		mFinalDb.save(mTalkMsgEntity);
	}
	
	private Serializable QueryWhoseCircleData(Serializable mtalk){
		LocalDataEntity lde = new LocalDataEntity();
		String messageid = ((MTalkMsgEntity) mtalk).getMessageId();
		String lastTimestamp = ((MTalkMsgEntity) mtalk).getTime();
		LogUtil.getLogger().d("messageid："+messageid);
		String whrere ="";
		List<MTalkMsgEntity> lftme; 
		// The message's time field serves as the paging cursor and must not be null. The query
		// returns rows newest first, and the reverse turns them oldest first. For example, [t9 …
		// t0] becomes [t0 … t9].
		if (lastTimestamp.equals("")) {
			LogUtil.getLogger().d("mTime=======no time========="+lastTimestamp);
			whrere = "messageId = ?";
			// The newest 20 rows, with bound parameters instead of quoted literals; turned
			// oldest first below, as the chat message queries return them.
			lftme = mFinalDb.findDeep(MTalkMsgEntity.class, "time desc","20", whrere, new String[]{messageid}, true);
		} else {
			LogUtil.getLogger().d("mTime================" + lastTimestamp);
			whrere = "messageId = ? and time < ? ";
			lftme = mFinalDb.findDeep(MTalkMsgEntity.class, "time desc","20", whrere, new String[]{messageid,lastTimestamp}, true);
		}
		Collections.reverse(lftme);
		// When nothing matches, the message list is not set on the result.
		if (!lftme.isEmpty()) {
			lde.setLmtle(lftme);
		}
		return lde;
	}
	
	/**
	 * Matches on timestamp alone, so every stored MTalkMsgEntity with that exact timestamp is
	 * deleted.
	 */
	private void DeleteWhoseOneMTalkData(Serializable ftmf){
		LogUtil.getLogger().d("----------QueryMovenmentData-----------");
		String msgTimestamp = ((MTalkMsgEntity) ftmf).getTimestamp();
		mFinalDb.deleteByWhere(MTalkMsgEntity.class, "timestamp = '"+ escapeSql(msgTimestamp) + "'");
	}
	
	/**
	 * Builds an unread list that runs parallel to the given circle IDs. Each ID's stored value is
	 * used, and "1" stands in when nothing is stored. For example, ids [a, b] with only a stored
	 * as "0" give ["0", "1"]. On an exception, such as a null ID list, the catch still returns
	 * whatever was collected so far.
	 */
	private Serializable QueryNoReadMTalkData(Serializable mtnre){
		LogUtil.getLogger().d("----------QueryNoReadMTalkData-----------");
		LocalDataEntity lde = new LocalDataEntity();
		MTalkNoReadEntity mtre = new MTalkNoReadEntity();
		List<String> circleIdList = ((MTalkNoReadEntity) mtnre).getCircleIdList();
		List<String> circleNoRead = new ArrayList<String>();
		try {
			int size = circleIdList.size();
			for (int i = 0; i < size; i++) {
				MTalkNoReadEntity omre = mFinalDb.findDeepById(MTalkNoReadEntity.class, circleIdList.get(i));
				if (omre!=null) {
					circleNoRead.add(omre.getNoRead());
				}else{
					circleNoRead.add("1");
				}
			}
			mtre.setCircleIdList(circleIdList);
			mtre.setCircleNoReadList(circleNoRead);
			lde.setMtne(mtre);
		} catch (Exception e) {
			e.printStackTrace();
			mtre.setCircleIdList(circleIdList);
			mtre.setCircleNoReadList(circleNoRead);
			lde.setMtne(mtre);
		} 
		
		return lde;
	}
	
	/**
	 * Saves an unread entry, the kind of row QueryNoReadMTalkData looks up by circle id.
	 */
	private void InsertNoReadMTalkData(Serializable mtnre){
		LogUtil.getLogger().d("----------InsertNoReadMTalkData-----------");
		LogUtil.getLogger().d("MTalkNoReadEntity InsertNoReadMTalkData");
		MTalkNoReadEntity mTalkEntity = (MTalkNoReadEntity) mtnre;
		mFinalDb.saveDeep(mTalkEntity);
	}
	/**
	 * Saves the passed message entity as is, for request 148.
	 */
	private void UpdateMTalkData(Serializable mtnre){
		LogUtil.getLogger().d("----------updateMTalkData-----------");
		LogUtil.getLogger().d("MTalkNoReadEntity UpdateMTalkData");
		MTalkMsgEntity mTalkEntity = (MTalkMsgEntity) mtnre;
		mFinalDb.save(mTalkEntity);
	}
	
	/**
	 * Drops the whole database. Request 125 clears the paper-fly rows just before this.
	 */
	private void DeleteAllData() {
		LogUtil.getLogger().d("----------DeleteAllData-----------");
		 mFinalDb.dropDb();
	}
	
	/**
	 * Unknown IDs fall through to default and return null. Paired cases share one helper: 123/132,
	 * 135/138, 139/140 and 143/145. Helpers that read params[1] need the four-argument start,
	 * because with one payload that index is out of range.
	 */
	@Override
	protected Serializable doInBackground(Serializable... params) {
		Serializable local = null;
		mFinalDb = FinalDb.create(BaseApplication.getInstance().getDaoConfig());
		if (mFinalDb == null) {
			LogUtil.getLogger().e("final db is null.");
		}else {
			LogUtil.getLogger().d("this.mRequestID="+String.valueOf(mRequestID));
			switch (mRequestID) {
			// 更新本地数据库记录
			case 101:
				InsertAllGroupData(params[0]);
				break;
			case 102:
				local = QueryAllGroupData(params[0]);
				break;
			// 更新本地数据库活动记录
			case 103:
				activitiesInsertOrUpdata(params[0]);
				break;
			case 104:
				local = activitiesQueryAllData();
				break;
			case 105:
				// 105 asks for the newest activity timestamp and 106 for the oldest. See
				// QueryTimeStamp.
				local = QueryTimeStamp(DynamicParentEntity.class,1002);
				break;
			case 106:
				local = QueryTimeStamp(DynamicParentEntity.class,1001);
				break;
			case 109:
				local = QueryGroupTimeStamp(params[0]);
				break;
			case 114:
				local = registerInsertDate(params[0],params[1]);
				break;
			//数据库设计的存储上次更新的时间戳
			case 115:
				LogUtil.getLogger().d("registerQueryTimeStamp");
				local = registerQueryTimeStamp();
				break;
			case 116:
				local = registerQueryData();
				break;
			case 117:
				InsertMoventData(params[0]);
				break;
			case 118:
				local = QueryMovenmentData();
				break;
			case 119:
				local = InsertChatAcceptData(params[0],params[1]);
				break;
			case 120:
				InsertChatSendData(params[0],params[1]);
				break;
			case 121:
				DeleteWhoseChatData(params[0]);
				break;
			case 122:
				local = QueryAllChatData(params[0]);
				break;
			case 123:
			case 132:
				local = QueryWhoseChatData(params[0]);
				break;
			case 124:
				UpdateWhoseChatDataUnread(params[0]);
				
				break;
			case 125:
				delPaperFlyData();
				// Paper-fly rows are deleted first, then the whole database is dropped.
				DeleteAllData();
				break;
			case 126:
				InsertGroupTimeStamp(params[0]);
				break;
			case 127:
				local = QueryWhoseChatIcon(params[0]);
				break;
			case 128:
				DeleteWhoseFriendAllDate(params[0]);
				break;
			case 129:
				local = UpdateFriendList(params[0],params[1]);
				break;
			case 130:
				InsertChatMsgFormNet(params[0]);
				break;
			case 131:
				UpdateChatDate(params[0],params[1]);
				break;
			case 133:
				DeleteWhoseOneChatData(params[0]);
				break;
			case 134:
				InsertPaperFlyData(params[0]);
				break;
			case 135:
			case 138:
				local = QueryleastPaperFlyData();
				break;
			case 136:
				local = QueryPaperFlyData();
				break;
			case 137:
				DeletePaperFlyData(params[0]);
				break;
			case 139:
			case 140:
				InsertMTalkData(params[0]);
				break;
			case 141:
				DeleteWhoseOneMTalkData(params[0]);
				break;
			case 142:
				local = QueryNoReadMTalkData(params[0]);
				break;
			case 143:
			case 145:
				local = QueryWhoseCircleData(params[0]);
				break;
			case 144:
				InsertNoReadMTalkData(params[0]);
				break;
			case 146:
				UpdatePaperFlyData(params[0]);
				break;
			case 148:
				UpdateMTalkData(params[0]);
				break;
			case 215:
				InsertSelectedData(params[0]);
				break;
			case 216:
				local = QuerySelectedData();
				break;
			case 217:
				InsertHomepageData(params[0]);
				break;
			case 218:
				local = QueryHomePageData();
				break;
			case 219:
				InsertNoticeData(params[0]);
				break;
			case 220:
				InsertChatSendData2(params[0],params[1]);
				break;
			case 221:
				local = QueryNoticeData();
				break;

			default:
				break;
			}
		}

		return local;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Serializable result) {
		// The result reaches the listener before the cancel call below, and the request ID tells
		// the listener which helper produced it.
		mDataTm.DataTransmitResponse(result, mRequestID);
		if (!isCancelled()) {
			cancel(true);
		}
		super.onPostExecute(result);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	/**
	 * The Context doubles as the listener, so it must implement DataTransmit or the cast throws
	 * ClassCastException. An AsyncTask executes only once, so every request needs a new
	 * DataWorkTask.
	 */
	public DataWorkTask start(Context co,Serializable list, int requestID) {
		LogUtil.getLogger().d("requestID="+requestID);
		mContext = co;
		mDataTm = (DataTransmit) co;
		mRequestID = requestID;
		this.execute(list);
		
		return this;
	}

	/**
	 * Passes two payloads, as required by the request IDs whose helpers read params[1]: 114, 119,
	 * 120, 129, 131 and 220.
	 */
	public DataWorkTask start(Context co,Serializable lo,Serializable lt, int requestID) {
		mContext = co;
		mDataTm = (DataTransmit) co;
		mRequestID = requestID;
		this.execute(lo,lt);
		return this;
	}

	/**
	 * Loads every activity newest first. Type 1002 takes the first row, the newest, and 1001 takes
	 * the last, the oldest. For example, timestamps [30, 20, 10] give 30 and 10. An empty table or
	 * any other type gives 0L.
	 */
	private Serializable QueryTimeStamp(Object cl,int timestamptype){
			List<DynamicParentEntity> list = mFinalDb.findDeep(DynamicParentEntity.class,
					"timestamp desc");

			TimestampEntity ts;
			if (1002 == timestamptype &&list !=null &&list.size()!=0) {
				ts = new TimestampEntity(list.get(0).getTimestamp());
			}else if(1001 == timestamptype &&list !=null &&list.size()!=0) {
				ts = new TimestampEntity(list.get(list.size()-1).getTimestamp());
			} else {
				ts = new TimestampEntity(0L);
			}

		return ts;
	}


}

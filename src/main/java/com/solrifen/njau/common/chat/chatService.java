package com.solrifen.njau.common.chat;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.solrifen.njau.activity.entity.FriendTalkMsgEntity;
import com.solrifen.njau.activity.entity.MTalkMsgEntity;
import com.solrifen.njau.activity.entity.MTalkNoReadEntity;
import com.solrifen.njau.activity.entity.PaperFlyEntity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.push.Notifier;
import com.solrifen.njau.common.data.chat.ChatListHeadEntity;
import com.solrifen.njau.common.data.localstorage.DataTransmit;
import com.solrifen.njau.common.data.localstorage.LocalDataEntity;
import com.solrifen.njau.common.data.localstorage.LocalDataManager;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.PreferencesUtil;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries chat messages, circle chat messages and paper planes between the screens and the
 * server. Screens ask with a "njauchat_receiver" broadcast (extra "njauchat_service" names the
 * command); the answers go back as the broadcasts the screens listen for. Messages travel over
 * HTTP, and incoming ones are fetched every few seconds while a user is signed in, stored
 * through DataWorkTask, then broadcast. The server's notices pop up (UMActivity), post their
 * notifications and mark new fans.
 */
public class chatService extends Service implements DataTransmit {

	// The open connection; the logout code closes it and sets it to null
	public static ChatConnection mXmppManager = null;

	private static final int POLL_INTERVAL = 5000;
	// Prefix of the "sharepredata" key holding the time of the last fetch, per user
	private static final String FETCH_TIMESTAMP = "chattimestamp_";

	private static final String SEND_MESSAGE_URL = "/sid/imService/vid/sendMessage";
	private static final String SEND_CIRCLE_MESSAGE_URL = "/sid/imService/vid/sendCircleMessage";
	private static final String THROW_PLANE_URL = "/sid/imService/vid/throwPlane";
	private static final String INCOMING_URL = "/sid/imService/vid/getIncoming";

	// Requests to the local store
	private static final int ACCEPT_CHAT = 119;
	private static final int SEND_CHAT = 120;
	private static final int CHAT_STATE = 131;
	private static final int INSERT_PAPER_FLY = 134;
	private static final int ACCEPT_MTALK = 139;
	private static final int SEND_MTALK = 140;
	private static final int CIRCLE_NO_READ = 144;

	// The server's notice of a new follower
	private static final int NOTICE_NEW_FAN = 8;

	private BaseApplication base;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// Circles whose page is open (GroupDetailActivity joins with "101", leaves with "102"): the
	// fetch asks for their messages too, besides those of the user's own circles
	private final Set<String> mCircles = new LinkedHashSet<String>();
	// Arrived planes whose insert (134) has not answered yet, oldest first
	private final LinkedList<PaperFlyEntity> mArrivingPlanes = new LinkedList<PaperFlyEntity>();
	private final BroadcastReceiver mReceiver = new ChatReceiver();

	@Override
	public void onCreate() {
		super.onCreate();
		base = BaseApplication.getInstance();
		// Only the app's own screens may command the chat; the flag exists from Android 13
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, new IntentFilter("njauchat_receiver"), RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, new IntentFilter("njauchat_receiver"));
		}
		connect();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		connect();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		if (mXmppManager != null) {
			mXmppManager.disconnectSync();
			mXmppManager.close();
			mXmppManager = null;
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * The commands of the screens.
	 */
	class ChatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String command = intent.getStringExtra("njauchat_service");
			LogUtil.getLogger().d("chatService command=" + command);
			if (command == null) {
				return;
			}
			// MainActivity every 180 s, SplashActivity at start (MainActivity fetches the system
			// notices itself): make sure the signed-in user is connected
			if (command.equals("njauinit_chat_server") || command.equals("njausystem_noticeCheck")) {
				connect();
			} else if (command.equals("njauchating")) {
				sendChat((FriendTalkMsgEntity) intent.getSerializableExtra("chat_send_data"));
			} else if (command.equals("njau_mtalk_chating")) {
				sendCircleChat((MTalkMsgEntity) intent.getSerializableExtra("chat_send_data"));
			} else if (command.equals("njau_quit_mtalk_chating")) {
				MTalkMsgEntity room = (MTalkMsgEntity) intent.getSerializableExtra("chat_send_data");
				if ("101".equals(room.getType())) {
					mCircles.add(room.getIdCircle());
				} else {
					mCircles.remove(room.getIdCircle());
				}
			} else if (command.equals("njaupaperfly")) {
				throwPlane((PaperFlyEntity) intent.getSerializableExtra("paperfly_send_data"));
			} else if (command.equals("njausystem_chat_disconnect")) {
				if (mXmppManager != null) {
					mXmppManager.disconnectSync();
					mXmppManager.close();
					mXmppManager = null;
				}
				mCircles.clear();
			}
		}
	}

	// The signed-in user, "" when nobody is
	private String signedInUser() {
		if (TextUtils.isEmpty(base.getKEY())) {
			return "";
		}
		return base.getUserToken();
	}

	/**
	 * Opens a connection for the signed-in user (a new one when the user changed) and starts
	 * fetching. Returns null when nobody is signed in.
	 */
	private ChatConnection connect() {
		String user = signedInUser();
		if (TextUtils.isEmpty(user)) {
			return null;
		}
		if (mXmppManager != null && !mXmppManager.mUser.equals(user)) {
			mXmppManager.close();
			mXmppManager = null;
		}
		if (mXmppManager == null) {
			mXmppManager = new ChatConnection(user);
		}
		mXmppManager.startPolling();
		return mXmppManager;
	}

	// ---- sending ----

	private void sendChat(final FriendTalkMsgEntity msg) {
		final String me = base.getUserToken();
		final ChatListHeadEntity head = new ChatListHeadEntity(msg.getFriendCode(), me, false);
		msg.setMessageId(head.getMessageId());
		// A resend (status 3) is stored already
		if (msg.getMsgSendStatus() != 3) {
			LocalDataManager.getInstance(this).getChat().InsertChatSendData(msg, head, SEND_CHAT);
		}
		ChatConnection connection = connect();
		if (connection == null) {
			chatSent(msg, head, false, "");
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("codeFriend", msg.getFriendCode());
		params.put("type", msg.getType());
		params.put("content", msg.getMessage());
		params.put("idFile", msg.getIdFile());
		params.put("audioTime", msg.getAudioTime());
		params.put("extensionType", msg.getExtensionType());
		params.put("extensionId", msg.getExtensionId());
		params.put("extensionContent", msg.getExtensionContent());
		params.put("extensionTime", msg.getExtensionTime());
		params.put("latitude", msg.getLatitude());
		params.put("longitude", msg.getLongitude());
		params.put("numVersion", msg.getNumVersion());
		params.put("os", msg.getOs());
		params.put("platform", msg.getPlatform());
		params.put("operator", msg.getOperator());
		connection.post(SEND_MESSAGE_URL, params, new Reply() {
			@Override
			void onReply(boolean ok, String data) {
				chatSent(msg, head, ok, data);
			}
		});
	}

	// Keeps the outcome in the store (the chat screen may be closed) and tells the screen
	private void chatSent(FriendTalkMsgEntity msg, ChatListHeadEntity head, boolean ok, String data) {
		FriendTalkMsgEntity state = new FriendTalkMsgEntity();
		state.setTime(msg.getTime());
		state.setMsgSendStatus(ok ? 0 : 3);
		LocalDataManager.getInstance(this).getChat().UpdateOneChatMessageState(state, head, CHAT_STATE);
		Intent intent = new Intent("njausend_message_broadcast");
		intent.putExtra("key_data", data);
		intent.putExtra("send_message_data_flag", ok);
		intent.putExtra("msg_sort_timestamp", msg.getTime());
		sendBroadcast(intent);
	}

	private void sendCircleChat(final MTalkMsgEntity msg) {
		ChatConnection connection = connect();
		if (connection == null) {
			circleChatSent(msg, false, "");
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("idCircle", msg.getIdCircle());
		params.put("type", msg.getType());
		params.put("content", msg.getMessage());
		params.put("idFile", msg.getIdFile());
		params.put("audioTime", msg.getAudioTime());
		params.put("latitude", msg.getLatitude());
		params.put("longitude", msg.getLongitude());
		connection.post(SEND_CIRCLE_MESSAGE_URL, params, new Reply() {
			@Override
			void onReply(boolean ok, String data) {
				circleChatSent(msg, ok, data);
			}
		});
	}

	// Stores the sent message with its outcome (140 keeps one row per messageId and timestamp)
	private void circleChatSent(MTalkMsgEntity msg, boolean ok, String data) {
		msg.setMessageId(msg.getIdCircle() + base.getUserToken());
		msg.setSendsuccessflag(ok);
		msg.setMsgSendStatus(ok ? 0 : 3);
		LocalDataManager.getInstance(this).getIMtalk().InsertMTalkSendData(msg, SEND_MTALK);
		Intent intent = new Intent("njausend_mtalk_message_broadcast");
		intent.putExtra("key_data", data);
		intent.putExtra("send_message_data_flag", ok);
		intent.putExtra("msg_sort_timestamp", msg.getTime());
		sendBroadcast(intent);
	}

	/**
	 * flyType "1" throws a new plane, "2" throws on the plane paperPlaneId that reached this user.
	 * A new plane's thrower hears who caught it (ACTION_PAPER_PLANE_FEEDBACK).
	 */
	private void throwPlane(final PaperFlyEntity pfe) {
		ChatConnection connection = connect();
		if (connection == null) {
			planeThrown(pfe, false, "");
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("content", pfe.getMessage());
		params.put("latitude", pfe.getLatitude());
		params.put("longitude", pfe.getLongitude());
		params.put("flyTime", pfe.getFlyTime());
		params.put("flyType", pfe.getFlyType());
		params.put("idPaperPlane", pfe.getPaperPlaneId());
		connection.post(THROW_PLANE_URL, params, new Reply() {
			@Override
			void onReply(boolean ok, String data) {
				planeThrown(pfe, ok, data);
			}
		});
	}

	private void planeThrown(PaperFlyEntity pfe, boolean ok, String data) {
		Intent intent = new Intent("njausend_paperfly_broadcast");
		intent.putExtra("key_data", data);
		intent.putExtra("send_message_data_flag", ok);
		sendBroadcast(intent);
		if (!ok || !"1".equals(pfe.getFlyType())) {
			return;
		}
		try {
			// The catcher, or no codeUser and the server's word when nobody caught it
			PaperFlyEntity catcher = plane(new JSONObject(data));
			Intent feedback = new Intent("njauandroid.intent.action.ACTION_PAPER_PLANE_FEEDBACK");
			feedback.putExtra("isFeedBackOk", !TextUtils.isEmpty(catcher.getCodeUser()));
			feedback.putExtra("njauandroid.intent.key.KEY_PAPER_PLANE_FEEDBACK", catcher);
			sendBroadcast(feedback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// ---- receiving ----

	/**
	 * Stores what the fetch brought; chats are broadcast once stored (119 answers), planes once
	 * inserted (134 answers), circle messages and notices at once.
	 */
	private void receive(String me, String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		LocalDataManager ldm = LocalDataManager.getInstance(this);
		JSONArray chats = json.optJSONArray("chats");
		for (int i = 0; chats != null && i < chats.length(); i++) {
			JSONObject jo = chats.getJSONObject(i);
			String from = str(jo, "codeUser");
			// Unread unless that chat is open
			ChatListHeadEntity head = new ChatListHeadEntity(from, me, !from.equals(base.getTalkToken()));
			head.setHasIcon(true);
			head.setTalkIconUrl(str(jo, "iconUser"));
			head.setTalkName(str(jo, "nameUser"));
			head.setSex(str(jo, "codeSex"));
			head.setUserCertifyUrl(str(jo, "userCertifyUrl"));
			FriendTalkMsgEntity msg = new FriendTalkMsgEntity();
			msg.setMessageId(head.getMessageId());
			msg.setTalkCode(from);
			msg.setFriendCode(me);
			msg.setIsUser(0);
			msg.setTalkName(head.getTalkName());
			msg.setTalkIcon(head.getTalkIconUrl());
			msg.setSex(head.getSex());
			msg.setUserCertifyUrl(head.getUserCertifyUrl());
			msg.setType(str(jo, "type"));
			msg.setMessage(str(jo, "content"));
			msg.setIdFile(str(jo, "idFile"));
			msg.setAudioTime(str(jo, "audioTime"));
			msg.setExtensionType(str(jo, "extensionType"));
			msg.setExtensionId(str(jo, "extensionId"));
			msg.setExtensionContent(str(jo, "extensionContent"));
			msg.setExtensionTime(str(jo, "extensionTime"));
			msg.setTime(str(jo, "timestamp"));
			msg.setTimestamp(str(jo, "timestamp"));
			msg.setSendsuccessflag(true);
			msg.setMsgSendStatus(0);
			ldm.getChat().InsertChatAcceptData(msg, head, ACCEPT_CHAT);
			if (head.isNoRead()) {
				new Notifier(this).notify(206, null, head.getTalkName() + "：" + msg.getMessage(), from);
			}
		}
		JSONArray circles = json.optJSONArray("circles");
		for (int i = 0; circles != null && i < circles.length(); i++) {
			JSONObject jo = circles.getJSONObject(i);
			String idCircle = str(jo, "idCircle");
			MTalkMsgEntity msg = new MTalkMsgEntity();
			msg.setMessageId(idCircle + me);
			msg.setIdCircle(idCircle);
			msg.setTalkCode(str(jo, "codeUser"));
			msg.setTalkName(str(jo, "nameUser"));
			msg.setTalkIcon(str(jo, "iconUser"));
			msg.setTalkSex(str(jo, "codeSex"));
			msg.setUserCertifyUrl(str(jo, "userCertifyUrl"));
			msg.setIsCircleOwner(str(jo, "isCircleOwner"));
			msg.setType(str(jo, "type"));
			msg.setMessage(str(jo, "content"));
			msg.setIdFile(str(jo, "idFile"));
			msg.setAudioTime(str(jo, "audioTime"));
			msg.setTime(str(jo, "timestamp"));
			msg.setTimestamp(str(jo, "timestamp"));
			msg.setIsUser(0);
			msg.setSendsuccessflag(true);
			msg.setMsgSendStatus(0);
			ldm.getIMtalk().InsertMTalkAcceptData(msg, ACCEPT_MTALK);
			if (idCircle.equals(base.getCircleTalkToken())) {
				Intent intent = new Intent("njaumtalk_accept_message_broadcast");
				intent.putExtra("njauaccept_message_data", msg);
				sendBroadcast(intent);
			} else {
				// Not open: the circle gets its unread dot ("0")
				MTalkNoReadEntity noRead = new MTalkNoReadEntity();
				noRead.setIdCircle(idCircle);
				noRead.setNoRead("0");
				ldm.getIMtalk().InsertNoReadMTalkData(noRead, CIRCLE_NO_READ);
				Intent intent = new Intent("njaucircle_accept_message_broadcast");
				intent.putExtra("circle_accept_message_data", idCircle);
				intent.putExtra("noReadMiss", false);
				sendBroadcast(intent);
			}
		}
		JSONArray planes = json.optJSONArray("planes");
		for (int i = 0; planes != null && i < planes.length(); i++) {
			PaperFlyEntity pfe = plane(planes.getJSONObject(i));
			pfe.setReadflag("noread");
			pfe.setFlag(0);
			pfe.setFlyType("2");
			pfe.setSortTime(String.valueOf(System.currentTimeMillis()));
			mArrivingPlanes.add(pfe);
			ldm.getPaperFly().InsertPaperFlyData(pfe, INSERT_PAPER_FLY);
		}
		JSONArray notices = json.optJSONArray("notices");
		boolean newFans = false;
		for (int i = 0; notices != null && i < notices.length(); i++) {
			JSONObject jo = notices.getJSONObject(i);
			int type = jo.optInt("type", 0);
			if (type == NOTICE_NEW_FAN) {
				newFans = true;
				continue;
			}
			Intent intent = new Intent("njauandroid.intent.action.REQUEST_COMMENT_RESULT_ACTION");
			intent.putExtra("msg", str(jo, "msg"));
			intent.putExtra("nameUser", str(jo, "nameUser"));
			intent.putExtra("id", str(jo, "id"));
			intent.putExtra("type", type);
			sendBroadcast(intent);
			int push = pushType(type);
			if (push != 0) {
				new Notifier(this).notify(push, null, str(jo, "nameUser") + str(jo, "msg"), str(jo, "id"));
			}
		}
		// MainActivity marks the 我 tab, the user centre its fans; the extra is the fan count
		if (newFans) {
			Intent intent = new Intent("njauaccept_new_fans_message_broadcast");
			intent.putExtra("njauandroid.intent.action.COMMENT_NEW_FANS_COUNT_ACTION", str(json, "fanCount"));
			sendBroadcast(intent);
		}
		if (!json.isNull("timestamp")) {
			PreferencesUtil.saveTimeStamp(this, FETCH_TIMESTAMP + me, json.getString("timestamp"));
		}
	}

	@Override
	public void DataTransmitResponse(Serializable data, int requestID) {
		if (requestID == ACCEPT_CHAT) {
			if (data != null && ((LocalDataEntity) data).getFtme() != null) {
				Intent intent = new Intent("njauaccept_message_broadcast");
				intent.putExtra("njauaccept_message_data", ((LocalDataEntity) data).getFtme());
				sendBroadcast(intent);
			}
		} else if (requestID == INSERT_PAPER_FLY) {
			PaperFlyEntity pfe = mArrivingPlanes.poll();
			if (pfe != null) {
				planeArrived(pfe);
			}
		}
	}

	// The stored plane (with its row id) becomes the one the arrival pop-up opens
	private void planeArrived(PaperFlyEntity pfe) {
		PaperFlyEntity shown = base.getPaperFlyEntity();
		shown.setId(pfe.getId());
		shown.setReadflag(pfe.getReadflag());
		shown.setPaperPlaneId(pfe.getPaperPlaneId());
		shown.setCodeUser(pfe.getCodeUser());
		shown.setNameUser(pfe.getNameUser());
		shown.setIconUser(pfe.getIconUser());
		shown.setCodeSex(pfe.getCodeSex());
		shown.setNameSchool(pfe.getNameSchool());
		shown.setNameDepartment(pfe.getNameDepartment());
		shown.setDistance(pfe.getDistance());
		shown.setMessage(pfe.getMessage());
		shown.setAcceptTime(pfe.getAcceptTime());
		shown.setSortTime(pfe.getSortTime());
		shown.setFlyType(pfe.getFlyType());
		shown.setFlyTime(pfe.getFlyTime());
		shown.setLatitude(pfe.getLatitude());
		shown.setLongitude(pfe.getLongitude());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		PreferencesUtil.setNewPaperFly(prefs, PreferencesUtil.getNewPaperFly(prefs) + 1);
		UMActivity.PAPERFLY_ARRIED = true;
		new Notifier(this).notify(207, null, pfe.getMessage(), null);
		sendBroadcast(new Intent("njauandroid.intent.action.REQUEST_PAPERFLY_RESULT_ACTION"));
		sendBroadcast(new Intent("njauandroid.intent.action.REQUEST_PUBLIC_PAPERFLY_RESULT_ACTION"));
	}

	// A plane as the server describes it: the other user (thrower or catcher) and the message
	private static PaperFlyEntity plane(JSONObject jo) {
		PaperFlyEntity pfe = new PaperFlyEntity();
		pfe.setPaperPlaneId(str(jo, "idPaperPlane"));
		pfe.setCodeUser(str(jo, "codeUser"));
		pfe.setNameUser(str(jo, "nameUser"));
		pfe.setIconUser(str(jo, "iconUser"));
		pfe.setCodeSex(str(jo, "codeSex"));
		pfe.setNameSchool(str(jo, "nameSchool"));
		pfe.setNameDepartment(str(jo, "nameDepartment"));
		pfe.setDistance(str(jo, "distance"));
		pfe.setMessage(str(jo, "content"));
		pfe.setAcceptTime(str(jo, "timestamp"));
		return pfe;
	}

	/**
	 * The push type a notice is notified as: a comment on the user's post (1) 201, an "@" in a
	 * post (9) 209, a reply or an "@" in a post's comment (5) 210, a comment or an "@" on an event
	 * (6) 211 and on a topic (7) 212; 0 for the circle notices, which only pop up.
	 */
	private static int pushType(int noticeType) {
		switch (noticeType) {
		case 1:
			return 201;
		case 9:
			return 209;
		case 5:
			return 210;
		case 6:
			return 211;
		case 7:
			return 212;
		default:
			return 0;
		}
	}

	private static String str(JSONObject jo, String key) {
		return jo.isNull(key) ? "" : jo.optString(key, "");
	}

	/**
	 * One reply: ok is state "1"; data is the reply's data, or its msg when refused.
	 */
	abstract class Reply extends AjaxCallBack<Object> {
		abstract void onReply(boolean ok, String data);

		@Override
		public void onSuccess(Object tag, String url, String state, String status, String data, String msg) {
			boolean ok = "1".equals(state);
			onReply(ok, ok ? data : msg);
		}

		@Override
		public void onFailure(Object tag, String url, Throwable t, int errorNo, String strMsg) {
			onReply(false, strMsg == null ? "" : strMsg);
		}
	}

	/**
	 * The connection of one signed-in user to the chat server: sends go over HTTP, and incoming
	 * messages are fetched every few seconds until disconnectSync or close.
	 */
	public class ChatConnection {
		private final String mUser;
		private final FinalHttp mHttp = FinalHttp.create(base.getHttpConfig());
		// Fetching is wanted / a fetch is on its way
		private boolean mPolling = false;
		private boolean mBusy = false;
		private boolean mClosed = false;
		private final Runnable mPoll = new Runnable() {
			@Override
			public void run() {
				poll();
			}
		};

		ChatConnection(String user) {
			mUser = user;
		}

		// Stops fetching
		public void disconnectSync() {
			mPolling = false;
			mHandler.removeCallbacks(mPoll);
		}

		// Ends the connection; a fetch still on its way is dropped
		public void close() {
			disconnectSync();
			mClosed = true;
		}

		void startPolling() {
			if (!mClosed && !mPolling) {
				mPolling = true;
				mHandler.post(mPoll);
			}
		}

		void post(String url, AjaxParams params, Reply reply) {
			mHttp.post(url, params, reply);
		}

		private void poll() {
			if (!mPolling || mClosed || mBusy) {
				return;
			}
			// Stops when the user signed out or another signed in
			if (!mUser.equals(signedInUser())) {
				mPolling = false;
				return;
			}
			mBusy = true;
			AjaxParams params = new AjaxParams();
			params.put("timestamp", PreferencesUtil.getTimeStamp(chatService.this, FETCH_TIMESTAMP + mUser));
			params.put("circles", TextUtils.join(",", mCircles));
			params.put("latitude", String.valueOf(Constants.LATITUDE));
			params.put("longitude", String.valueOf(Constants.LONGITUDE));
			mHttp.post(INCOMING_URL, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object tag, String url, String state, String status, String data, String msg) {
					mBusy = false;
					if (!mClosed && "1".equals(state)) {
						try {
							receive(mUser, data);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					next();
				}

				@Override
				public void onFailure(Object tag, String url, Throwable t, int errorNo, String strMsg) {
					mBusy = false;
					next();
				}
			});
		}

		private void next() {
			if (mPolling && !mClosed) {
				mHandler.postDelayed(mPoll, POLL_INTERVAL);
			}
		}
	}
}

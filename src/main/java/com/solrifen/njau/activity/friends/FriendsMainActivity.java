/*
 * Fills the friends tab from the local chat store. queryLocal asks LocalDataManager for all chats,
 * and DataTransmitResponse puts the returned paper-plane row and conversation rows behind the
 * adapter. After a sign-in, the first local read is followed by a server fetch;
 * onHttpRequestSuccess merges the friends into the loaded rows and passes them to
 * UpdateFriendList, whose reply replaces rows again. Every store reply that replaces rows also
 * broadcasts the summed unread count. The list changes only through these asynchronous replies,
 * never by direct edits from the click or draw code.
 */
package com.solrifen.njau.activity.friends;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.entity.FriendTalkListEntity;
import com.solrifen.njau.activity.entity.UserEntity;
import com.solrifen.njau.activity.friends.paperplane.CreatePaperPlaneActivity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.common.data.chat.ChatListHeadEntity;
import com.solrifen.njau.common.data.localstorage.DataTransmit;
import com.solrifen.njau.common.data.localstorage.LocalDataEntity;
import com.solrifen.njau.common.data.localstorage.LocalDataManager;
import com.solrifen.njau.common.widget.CustomDialog;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.ManyUtils;
import com.solrifen.njau.util.Time;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 好友 (tab 2 of MainActivity): the paper-plane row, then the conversations and friends from
 * the local chat store (DataWorkTask 122), unread ones first. The friend list is fetched from
 * the server since the stored FriendListtimestamp and merged into the store (129). The tab's
 * unread count goes to MainActivity as ACTION_FRIEND_MAIN_NO_READ.
 */
public class FriendsMainActivity extends UMActivity implements DataTransmit {

	/** Set until the friend list has been fetched after a sign-in (logout sets it again). */
	public static boolean isFirst = true;
	/** Set by screens that changed the local chat store; the list is read again on resume. */
	public static boolean isRefresh = false;

	/**
	 * Request ids given to the store; DataTransmitResponse tells the replies apart by them.
	 */
	private static final int QUERY_ALL_CHAT = 122;
	private static final int UPDATE_FRIEND_LIST = 129;
	/**
	 * fetchFriends appends friendListTimestamp here; the starting "0" is sent until the store or a
	 * reply gives another value.
	 */
	private static final String FRIEND_LIST_URL = "/sid/imService/vid/getFriendList?timestamp=";
	// talkCode of the in-memory paper-plane row, of system messages and of feedback
	private static final String PAPER_PLANE_CODE = "99";
	private static final String SYSTEM_CODE = "100";
	private static final String FEEDBACK_CODE = "101";

	private BaseApplication base;
	private PullToRefreshListView mPullToRefreshView;
	private FriendAdapter adapter;
	/**
	 * The store's paper-plane row, or null; when set, it sits at index 0 and shifts every other
	 * row down by one.
	 */
	private FriendTalkListEntity paperPlaneRow;
	/**
	 * Replaced by each store reply, never edited in place; the merge reads it to keep existing
	 * conversations.
	 */
	private List<FriendTalkListEntity> rows = new ArrayList<FriendTalkListEntity>();
	private String friendListTimestamp = "0";
	/**
	 * The exact url of the last fetch; success replies for any other url are ignored.
	 */
	private String friendListUrl = "";
	// the server fetch waits for the local list, which it merges into
	private boolean fetchAfterQuery = false;
	private boolean showDialogOnFetch = false;

	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The tab was tapped again
			fetchFriends(intent.getBooleanExtra("isShowDialog", false));
		}
	};
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A chat message or paper plane arrived and was stored
			queryLocal();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friends_main);
		base = (BaseApplication) getApplication();

		TextView middleText = (TextView) findViewById(R.id.friends_main_title_text);
		middleText.setText("好友");
		Button searchBtn = (Button) findViewById(R.id.friends_main_search_btn);
		searchBtn.setBackgroundResource(R.drawable.circle_bt_search);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FriendsMainActivity.this, FriendSearchActivity.class);
				intent.putExtra("isMain", true);
				startActivity(intent);
			}
		});

		mPullToRefreshView = (PullToRefreshListView) findViewById(R.id.friends_main_list);
		adapter = new FriendAdapter();
		mPullToRefreshView.setAdapter(adapter);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.setLastUpdatedLabel(Time.getUptateTime(FriendsMainActivity.this));
				Time.setUptateTime(FriendsMainActivity.this);
				fetchFriends(false);
			}
		});
		mPullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull header is row 0 of the inner list
				openRow(position - 1);
			}
		});

		// Both receivers stay registered from onCreate until onDestroy, so updates also arrive
		// while another tab is in front.
		registerReceiver(refreshReceiver, new IntentFilter("njauaction_refresh_friend_list"));
		IntentFilter messageFilter = new IntentFilter("njauaccept_message_broadcast");
		// Both an arrived message and a plane result lead to queryLocal.
		messageFilter.addAction("njauandroid.intent.action.REQUEST_PUBLIC_PAPERFLY_RESULT_ACTION");
		registerReceiver(messageReceiver, messageFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Constants.currentTab = 2;
		// Read on every resume: a chat opened here or elsewhere may have changed the store
		if (isFirst) {
			isFirst = false;
			// The fetch waits for the local read because the merge reuses rows; fetching first
			// would merge into an empty or stale list.
			fetchAfterQuery = true;
		}
		queryLocal();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	private void queryLocal() {
		// Cleared here so a pending change counts as handled, whichever caller reads the store.
		isRefresh = false;
		// The answer arrives asynchronously in DataTransmitResponse under QUERY_ALL_CHAT.
		LocalDataManager.getInstance(this).getChat()
				.QueryAllChatData(new ChatListHeadEntity("", base.getUserToken(), false), QUERY_ALL_CHAT);
	}

	private void fetchFriends(boolean showDialog) {
		if (!ManyUtils.hasNetWork(this)) {
			// Without a network no request runs, so nothing else would close the pull indicator.
			mPullToRefreshView.post(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshView.onRefreshComplete();
				}
			});
			Constants.showShortToast(this, "暂时无网络");
			return;
		}
		if (showDialog) {
			base.showProgressDialog(this);
		}
		// Kept so the success handler can match the reply; a fetch started before the timestamp
		// changed has another url, and its reply is dropped.
		friendListUrl = FRIEND_LIST_URL + friendListTimestamp;
		get(friendListUrl);
	}

	@Override
	public void DataTransmitResponse(Serializable data, int requestID) {
		// A null reply changes nothing, not even the unread broadcast.
		if (data == null) {
			return;
		}
		LocalDataEntity lde = (LocalDataEntity) data;
		if (requestID == QUERY_ALL_CHAT) {
			paperPlaneRow = lde.gettFriendTalkListEntity();
			// An empty stored timestamp keeps the current one, for example "0" before any fetch
			// has succeeded.
			if (ManyUtils.isNotEmpty(lde.getFriendListtimestamp())) {
				friendListTimestamp = lde.getFriendListtimestamp();
			}
		}
		// An UPDATE_FRIEND_LIST reply also replaces rows, so the list shown is what the store
		// returned, not the list built during the merge.
		if (requestID == QUERY_ALL_CHAT || requestID == UPDATE_FRIEND_LIST) {
			// A null list becomes empty, so the adapter and the count never see null.
			rows = lde.getlistFriendTalkListEntity() == null ? new ArrayList<FriendTalkListEntity>()
					: lde.getlistFriendTalkListEntity();
			adapter.notifyDataSetChanged();
			sendNoReadCount();
		}
		// Runs only after a 122 reply, so the fetch set up in onResume merges into the rows just
		// read.
		if (requestID == QUERY_ALL_CHAT && fetchAfterQuery) {
			fetchAfterQuery = false;
			fetchFriends(false);
		}
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if (!url.equals(friendListUrl)) {
			return;
		}
		base.dismissProgressDialog();
		mPullToRefreshView.onRefreshComplete();
		// An error state keeps the timestamp, so the next fetch asks from the same point.
		if (!"1".equals(state)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			List<UserEntity> friends = DynamicUtil.resolveAllUser(json);
			// An empty friend list stores nothing and keeps the timestamp unchanged.
			if (friends.isEmpty()) {
				return;
			}
			String userToken = base.getUserToken();
			// Rows already stored keep their last message and unread count
			Map<String, FriendTalkListEntity> stored = new HashMap<String, FriendTalkListEntity>();
			// Keyed by messageId, built below from the friend's code and the user token, so each
			// friend finds its stored conversation.
			for (FriendTalkListEntity row : rows) {
				stored.put(row.getMessageId(), row);
			}
			ArrayList<FriendTalkListEntity> list = new ArrayList<FriendTalkListEntity>();
			for (UserEntity ue : friends) {
				String messageId = new ChatListHeadEntity(ue.getCodeUser(), userToken, false).getMessageId();
				FriendTalkListEntity row = stored.get(messageId);
				// A friend with no stored conversation gets a new row that holds only the ids;
				// message, time and count are not set here.
				if (row == null) {
					row = new FriendTalkListEntity();
					row.setMessageId(messageId);
					row.setFriendCode(userToken);
					row.setTalkCode(ue.getCodeUser());
				}
				// Profile fields are overwritten on new and stored rows alike, so changed names
				// and avatars appear after the store reply.
				row.setTalkName(ue.getNameUser());
				row.setTalkIcon(ue.getIconUser());
				row.setSex(ue.getCodeSex());
				row.setUserCertifyUrl(ue.getUserCertifyUrl());
				// Only friends in this reply go into list, in the reply's order.
				list.add(row);
			}
			ChatListHeadEntity head = new ChatListHeadEntity();
			// A reply without a timestamp keeps the previous one, and the new value is kept in
			// memory at once, before the store answers.
			head.setFriendListtimestamp(json.isNull("timestamp") ? friendListTimestamp : json.getString("timestamp"));
			friendListTimestamp = head.getFriendListtimestamp();
			// The store answers with UPDATE_FRIEND_LIST, which redraws the list and sends the
			// unread count again.
			LocalDataManager.getInstance(this).getChat().UpdateFriendList(list, head, UPDATE_FRIEND_LIST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onHttpRequestFailure(Object obj, String url, Throwable t, int errorNo, String strMsg) {
		super.onHttpRequestFailure(obj, url, t, errorNo, strMsg);
		// A failure of any request closes the dialog and the pull, not only the friend list's.
		base.dismissProgressDialog();
		mPullToRefreshView.onRefreshComplete();
	}

	// The tab's count: unread messages of every conversation (MainActivity adds the planes)
	private void sendNoReadCount() {
		int noRead = 0;
		for (FriendTalkListEntity row : rows) {
			// The paper-plane row lives in paperPlaneRow, not in rows, so its count is not added
			// here.
			noRead += row.getNoReadCount();
		}
		Intent intent = new Intent("njauandroid.intent.action.ACTION_FRIEND_MAIN_NO_READ");
		intent.putExtra("key_result", "1");
		intent.putExtra("noRead", noRead);
		sendBroadcast(intent);
	}

	/**
	 * Example: with a plane row, index 0 is the plane and index 3 is rows.get(2); without one,
	 * index 3 is rows.get(3).
	 */
	private FriendTalkListEntity getRow(int index) {
		if (paperPlaneRow != null) {
			return index == 0 ? paperPlaneRow : rows.get(index - 1);
		}
		return rows.get(index);
	}

	private void openRow(int index) {
		// A click on the pull header gives -1, and positions past the last row are dropped too.
		if (index < 0 || index >= adapter.getCount()) {
			return;
		}
		FriendTalkListEntity row = getRow(index);
		Intent intent = new Intent();
		// The plane row opens the create-plane screen with no extras; any other row opens the chat
		// with its profile, last message, unread count and index.
		if (PAPER_PLANE_CODE.equals(row.getTalkCode())) {
			intent.setClass(this, CreatePaperPlaneActivity.class);
		} else {
			intent.setClass(this, FriendTalkForListActivity.class);
			intent.putExtra("sex", row.getSex());
			intent.putExtra("talkCode", row.getTalkCode());
			intent.putExtra("talkName", row.getTalkName());
			intent.putExtra("talkIcon", row.getTalkIcon());
			intent.putExtra("userCertifyUrl", row.getUserCertifyUrl());
			intent.putExtra("message", row.getMessage());
			intent.putExtra("count", row.getNoReadCount());
			intent.putExtra("position", index);
		}
		startActivity(intent);
		// In the tab host the parent runs the transition
		Activity host = isChild() ? getParent() : this;
		host.overridePendingTransition(R.anim.activity_anim_in, R.anim.activity_anim_close);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back shows the exit dialog instead of leaving the tab; onCreateDialog builds dialog
			// 9.
			showDialog(9);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 9 is built here; any other id gets no dialog.
		if (id != 9) {
			return null;
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.tab_system_exit_title));
		builder.setMessage(getResources().getString(R.string.tab_system_exit_content));
		builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dismissDialog(9);
				ManyUtils.exitIbuluo(FriendsMainActivity.this);
			}
		});
		builder.setNegativeButton(getResources().getString(com.solrifen.service.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dismissDialog(9);
			}
		});
		return builder.create();
	}

	/**
	 * Draws the plane row, if any, then rows, always through getRow, so drawing and clicks use the
	 * same offset.
	 */
	class FriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows.size() + (paperPlaneRow != null ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return getRow(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are reused, so every field, including the badge's visibility, is set on each
			// call.
			if (convertView == null) {
				convertView = LayoutInflater.from(FriendsMainActivity.this).inflate(R.layout.activity_friends_main_item, null);
			}
			ImageView headImage = (ImageView) convertView.findViewById(R.id.friends_main_item_head);
			TextView nameText = (TextView) convertView.findViewById(R.id.friends_main_item_name);
			TextView messageText = (TextView) convertView.findViewById(R.id.friends_main_item_message);
			TextView timeText = (TextView) convertView.findViewById(R.id.friends_main_item_time);
			TextView countText = (TextView) convertView.findViewById(R.id.friends_main_item_count);

			FriendTalkListEntity row = getRow(position);
			int count;
			// The plane badge reads the app's new-plane count on every draw, not a value stored in
			// the row.
			if (PAPER_PLANE_CODE.equals(row.getTalkCode())) {
				headImage.setImageResource(R.drawable.mainapp_ic_plane_popup);
				count = base.getNewPaperFlyCount();
			} else {
				// System and feedback rows get fixed icons; other rows load the avatar with a
				// default chosen by sex, "2" for the girl image and anything else for the boy
				// image.
				if (SYSTEM_CODE.equals(row.getTalkCode())) {
					headImage.setImageResource(R.drawable.friends_ic_systemmessages);
				} else if (FEEDBACK_CODE.equals(row.getTalkCode())) {
					headImage.setImageResource(R.drawable.friends_ic_feedback);
				} else if ("2".equals(row.getSex())) {
					imageLoader.displayImage(row.getTalkIcon(), headImage, R.drawable.com_ic_defaultavatar_girl, roundOptions);
				} else {
					imageLoader.displayImage(row.getTalkIcon(), headImage, R.drawable.com_ic_defaultavatar_boy, roundOptions);
				}
				count = row.getNoReadCount();
			}
			nameText.setText(row.getTalkName());
			// Photos and voice messages have a url as their text
			if ("2".equals(row.getType())) {
				messageText.setText("[图片]");
			} else if ("3".equals(row.getType())) {
				messageText.setText("[语音]");
			} else {
				messageText.setText(row.getMessage());
			}
			// A row without a time shows an empty label and is not passed to compareFriendTime.
			timeText.setText(ManyUtils.isNotEmpty(row.getTime()) ? Time.compareFriendTime(row.getTime()) : "");
			if (count > 0) {
				// Example: 5 shows "5" and 150 shows "99+"; 0 or less hides the badge.
				countText.setText(count > 99 ? "99+" : String.valueOf(count));
				countText.setVisibility(View.VISIBLE);
			} else {
				countText.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}

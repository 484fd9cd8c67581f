/*
 * Lists the subjects the user has favourited, using the same URL-matched, pull-to-refresh pattern
 * as the post page, with rows held in movementList and shown by UserCollectSubjectAdapter. Tapping
 * a row stores its index in the static pos and opens SelectedTopicActivity. On the next onResume,
 * if the static cancelCollect is true, the row at pos is removed, the adapter is rebuilt, and
 * either an update request is sent or the counts are broadcast directly. Message 4 to myHandler
 * recomputes the subject count from the adapter before broadcasting all three counts.
 */
package com.solrifen.njau.activity.usercenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.entity.MovementEntity;
import com.solrifen.njau.activity.selected.SelectedTopicActivity;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.Time;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的收藏中的专题列表页面
 */
public class UserCollectSubjectActivity extends UMActivity {
	private BaseApplication base;
	/**
	 * Every reply is dispatched by comparing its URL with these three static strings using equals.
	 */
	private static String GET_SUBJECT_LIST = "/sid/subjectService/vid/myFavoriteList?action=pre";
	private static String GET_SUBJECT_UPDATE_LIST = "";
	private static String GET_SUBJECT_MORE_LIST = "";
	private PullToRefreshListView mPullToRefreshView;
	private ListView listView;
	private UserCollectSubjectAdapter myAdapter;
	MovementEntity me = new MovementEntity();
	List<UserSubjectEntity> movementList = new ArrayList<UserSubjectEntity>();
	private String timestampUpdate = "";
	private String timestampMore = "";
	/**
	 * Holds the list index of the last tapped row, or -1. onResume uses it with cancelCollect and
	 * then resets both.
	 */
	public static int pos = -1;
	public static boolean quit = false;
	public static boolean cancelCollect = false;
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intentService = new Intent("njauaction_to_request_service");
			switch (msg.what) {
			case 4:
				// The subject count is taken from the adapter's row count, so myAdapter must
				// already exist when message 4 is sent.
				Constants.numFavoriteSubject = String.valueOf(myAdapter.getCount());
				Intent in = new Intent("njaushow_post_movement_num");
				in.putExtra("post", Constants.numFavoritePost);
				in.putExtra("movement", Constants.activityCount);
				in.putExtra("subject", Constants.numFavoriteSubject);
				sendBroadcast(in);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2130903326);
		base = (BaseApplication) getApplication();
		// Sets the shared tab index to 2 here and again on every resume; the back key resets it to
		// 0.
		Constants.collectTab = 2;
		getSubjectList();
		findView();
		// fillView only sets an adapter when movementList already has items. Otherwise the list
		// reply's call to fillView creates it.
		fillView();
		addListener();
	}
	
	private void getSubjectList() {
		base.showProgressDialog(this);
		get(GET_SUBJECT_LIST);
	}
	
	private void getSubjectUpdateList() {
		GET_SUBJECT_UPDATE_LIST = "/sid/subjectService/vid/myFavoriteList?action=pre&timestamp=" + timestampUpdate;
		get(GET_SUBJECT_UPDATE_LIST);
	}
	
	private void getSubjectMoreList() {
		GET_SUBJECT_MORE_LIST = "/sid/subjectService/vid/myFavoriteList?action=more&timestamp=" + timestampMore;
		get(GET_SUBJECT_MORE_LIST);
	}
	
	private void findView() {
		mPullToRefreshView = (PullToRefreshListView) findViewById(R.id.lv_fragment_list);
		listView = mPullToRefreshView.getRefreshableView();
	}
	
	private void fillView() {
		if (movementList != null && movementList.size() > 0) {
			// Unlike the post page, an empty list leaves any adapter already set in place.
			myAdapter = new UserCollectSubjectAdapter(UserCollectSubjectActivity.this, movementList, imageLoader, roundOptions);
			listView.setAdapter(myAdapter);
		}
	}
	
	private void addListener() {
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.setLastUpdatedLabel(Time.getUptateTime(UserCollectSubjectActivity.this));
				new HeaderRefreshTask().execute();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new FooterRefreshTask().execute();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Subtracts 1 because the refreshable list has the pull header at position 0. For
				// example, tapping the first subject gives arg2 1 and list index 0.
				pos = arg2 - 1;
				String idSubject = myAdapter.getIdSubject(arg2 - 1);
				Intent intent = new Intent(UserCollectSubjectActivity.this, SelectedTopicActivity.class);
				intent.putExtra("idSubject", idSubject);
				startActivity(intent);
				overridePendingTransition(2130968588, 2130968589);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Constants.collectTab = 2;
		// The removal runs only when cancelCollect is true and a row was tapped (pos >= 0).
		if (cancelCollect && pos >= 0) {
			try {
				// The newest timestamp is read before the removal, so removing the first row still
				// leaves a timestamp to use.
				timestampUpdate = String.valueOf(movementList.get(0).getTimeFavorite());
			} catch (Exception e) {
				e.printStackTrace();
				timestampUpdate = "";
			}
			// Removes by list index; for example, pos 2 drops the third subject.
			movementList.remove(pos);
			listView.setAdapter(null);
			myAdapter = new UserCollectSubjectAdapter(UserCollectSubjectActivity.this, movementList, imageLoader, roundOptions);
			listView.setAdapter(myAdapter);
			// With a timestamp, the update reply rebuilds the list and broadcasts the counts.
			// Without one, the counts are broadcast now from the rebuilt adapter.
			if (timestampUpdate.length() > 0) {
				getSubjectUpdateList();
			} else {
				Message msgs = new Message();
				msgs.what = 4;
				myHandler.sendMessage(msgs);
			}
			// Both flags are reset in every case, so one tap and cancellation removes at most one
			// row.
			pos = -1;
			cancelCollect = false;
		} else {
			pos = -1;
			cancelCollect = false;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Constants.collectTab = 0;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state, String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		JSONObject json;
		if (url.equals(GET_SUBJECT_LIST)) {
			try {
				json = new JSONObject(data);
				// If parsing fails, movementList keeps its earlier contents.
				movementList = UserSubjectEntity.getUserSubject(json, "subjectList");
			} catch (Exception e) {
				base.dismissProgressDialog();
				e.printStackTrace();
			}
			// Only state "1" fills the view. Other states leave the screen as it is.
			if ("0".equals(state) && msg.length() > 0) {
			} else if ("1".equals(state)) {
				fillView();
			}
			base.dismissProgressDialog();
		} else if (url.equals(GET_SUBJECT_UPDATE_LIST)) {
			List<UserSubjectEntity> movementListNew = new ArrayList<UserSubjectEntity>();
			try {
				json = new JSONObject(data);
				// movementListNew holds only the new items. addNewItem appends the old items
				// to this same list and adopts it, so movementList is then set to the full list.
				movementListNew = UserSubjectEntity.getUserSubject(json, "subjectList");
			} catch (Exception e) {
				mPullToRefreshView.onRefreshComplete();
				e.printStackTrace();
			}
			if ("0".equals(state) && msg.length() > 0) {
			} else if ("1".equals(state)) {
				// Re-selects the subject tab, then broadcasts counts that include the newly merged
				// items.
				Constants.collectTab = 2;
				myAdapter.addNewItem(movementListNew);
				movementList = movementListNew;
				myAdapter.notifyDataSetChanged();
				Message msgs = new Message();
				msgs.what = 4;
				myHandler.sendMessage(msgs);
			}
			mPullToRefreshView.onRefreshComplete();
		} else if (url.equals(GET_SUBJECT_MORE_LIST)) {
			// the adapter appends to movementList, which stays the full displayed list
			List<UserSubjectEntity> movementListMore = new ArrayList<UserSubjectEntity>();
			try {
				json = new JSONObject(data);
				movementListMore = UserSubjectEntity.getUserSubject(json, "subjectList");
			} catch (Exception e) {
				mPullToRefreshView.onRefreshComplete();
				e.printStackTrace();
			}
			// Only state "1" changes the list, and the pull animation ends in every case.
			if ("0".equals(state) && msg.length() > 0) {
			} else if ("1".equals(state)) {
				myAdapter.addMoreItem(movementListMore);
				myAdapter.notifyDataSetChanged();
			}
			mPullToRefreshView.onRefreshComplete();
		}
	}
	
	/**
	 * Waits two seconds in the background, then asks for subjects older than the last loaded one.
	 * An empty list leaves timestampMore empty, so the pull only ends.
	 */
	private class FooterRefreshTask extends AsyncTask<Void, Void, String[]> {
		
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			try {
				timestampMore = String.valueOf(movementList.get(movementList.size() - 1).getTimeFavorite());
			} catch (Exception e) {
				e.printStackTrace();
				timestampMore = "";
			}
			if (timestampMore.length() > 0) {
				getSubjectMoreList();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshView.onRefreshComplete();
					}
				});
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Like FooterRefreshTask, but takes the first subject's time and asks for newer items with
	 * action=pre.
	 */
	private class HeaderRefreshTask extends AsyncTask<Void, Void, String[]> {
		
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			try {
				timestampUpdate = String.valueOf(movementList.get(0).getTimeFavorite());
			} catch (Exception e) {
				e.printStackTrace();
				timestampUpdate = "";
			}
			if (timestampUpdate.length() > 0) {
				getSubjectUpdateList();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshView.onRefreshComplete();
					}
				});
			}
			super.onPostExecute(result);
		}
	}
}

/*
 * Shows the user's saved activities in a pull-to-refresh list and broadcasts their count for
 * UserCollectMainActivity's tab labels. The first page loads in onCreate. After a two-second wait,
 * pulling down asks for entries newer than the first row's timestamp, and pulling up asks for
 * entries older than the last row's. onHttpRequestSuccess routes each response by comparing its
 * url with the stored request urls. On resume, when a row was recorded in the public static pos
 * with quit or cancelCollect set, that row is dropped and the list refreshed.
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
import com.solrifen.njau.activity.movement.MovementDetailActivity;
import com.solrifen.njau.activity.movement.MovementHotAdapter;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.Time;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//活动
public class UserCollectMovementActivity extends UMActivity {

	private PullToRefreshListView mPullToRefreshView;
	private ListView listView;

	private BaseApplication base;
	private MovementHotAdapter myAdapter;

	// 获取收藏活动列表
	private static String GET_MOVEMENT_LIST = "/sid/activityService/vid/getFavoriteActivityList?pageType=pre";
	/**
	 * Static, so shared by every instance: the latest newer-entries url, rebuilt before each
	 * request so its response can be recognised.
	 */
	private static String GET_MOVEMENT_UPDATE_LIST = "";
	/**
	 * Likewise the latest older-entries url.
	 */
	private static String GET_MOVEMENT_MORE_LIST = "";

	MovementEntity me = new MovementEntity();
	List<MovementEntity> movementList = new ArrayList<MovementEntity>();

	private String timestampUpdate = "";
	private String timestampMore = "";

	public static int pos = -1; // 用来记录收藏了然后取消收藏的position
	/**
	 * quit and cancelCollect are read and cleared only in onResume; with pos at 0 or more, either
	 * one causes that row to be removed.
	 */
	public static boolean quit = false;
	public static boolean cancelCollect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usercenter_collect_movement);
		base = (BaseApplication) getApplication();

		// Marks this tab as the one UserCollectMainActivity reopens.
		Constants.collectTab = 1;

		// fillView here sets an adapter only if movementList already has rows; otherwise the
		// first-page response fills the list.
		getMovementList();

		findView();
		fillView();
		addListener();
	}

	// 获取活动列表
	private void getMovementList() {
		base.showProgressDialog(UserCollectMovementActivity.this);
		get(GET_MOVEMENT_LIST);
	}

	// 获取收藏活动更新
	private void getMovementUpdateList() {
		GET_MOVEMENT_UPDATE_LIST = "/sid/activityService/vid/getFavoriteActivityList?pageType=pre&timestamp="
				+ timestampUpdate;
		get(GET_MOVEMENT_UPDATE_LIST);
	}

	// 获取收藏活动更多
	private void getMovementMoreList() {
		GET_MOVEMENT_MORE_LIST = "/sid/activityService/vid/getFavoriteActivityList?pageType=more&timestamp="
				+ timestampMore;
		get(GET_MOVEMENT_MORE_LIST);
	}

	private void findView() {
		mPullToRefreshView = (PullToRefreshListView) findViewById(R.id.eventListView);
		listView = mPullToRefreshView.getRefreshableView();// PullToRefeshListView
	}

	private void fillView() {
		if (movementList != null && movementList.size() > 0) {
			myAdapter = new MovementHotAdapter(this, movementList,imageLoader,roundOptions);
			listView.setAdapter(myAdapter);
		}
	}

	private void addListener() {
		mPullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView.setLastUpdatedLabel(Time
								.getUptateTime(UserCollectMovementActivity.this));
						new HeaderRefreshTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new FooterRefreshTask().execute();
					}
				});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// Clicked positions are one ahead of adapter rows, so clicked position 1 maps to
				// row 0; that index is kept in pos for onResume.
				pos = arg2 - 1;
				
				// 获取活动id
				String idActivity = myAdapter.getIdActivity(arg2-1);
				
				 Intent intent = new Intent(UserCollectMovementActivity.this,
				 MovementDetailActivity.class);
				 
				 intent.putExtra("idActivity",idActivity);
				 UserCollectMovementActivity.this.startActivity(intent);
				 overridePendingTransition(R.anim.activity_open, R.anim.activity_none);
			}
		});
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Constants.collectTab = 1;
		
		// Either flag together with a recorded row triggers removal; otherwise the flags are only
		// cleared.
		if((quit&&pos>=0)||(cancelCollect&&pos>=0)){
			try {
				// The timestamp is read from row 0 before row pos is removed, so with pos 0 the
				// request asks for entries newer than the removed one; an empty list or an
				// out-of-range pos leaves the timestamp empty.
				timestampUpdate = String.valueOf(movementList.get(0).getTimestamp());
				movementList.remove(pos);
			} catch (Exception e) {
				e.printStackTrace();
				timestampUpdate = "";
			}
			
			// The adapter is rebuilt over the shortened list.
			listView.setAdapter(null);
			myAdapter = new MovementHotAdapter(this, movementList,imageLoader,roundOptions);
			listView.setAdapter(myAdapter);
			
			// With a timestamp, the update response sends the new count; without one, the count is
			// sent at once through message 4.
			if(timestampUpdate.length()>0){
				getMovementUpdateList();
			}else{
				Message msgs = new Message();
				msgs.what = 4;
				myHandler.sendMessage(msgs);
			}
			
			quit = false;
			cancelCollect = false;
			pos = -1;
		}else{
			quit = false;
			cancelCollect = false;
			pos = -1;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Constants.collectTab = 0;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		if (url.equals(GET_MOVEMENT_LIST)) {

			try {
				movementList = MovementEntity.getMovementList(new JSONObject(
						data), "list");
			} catch (Exception e) {
				base.dismissProgressDialog();
				e.printStackTrace();
			}
			// Together the two tests act only when state is "1".
			if (!"0".equals(state) || msg.length() <= 0) {
				if ("1".equals(state)) {
					fillView();
				}
			}
			base.dismissProgressDialog();
		} else if (url.equals(GET_MOVEMENT_UPDATE_LIST)) {
			// movementList keeps every row shown, as the adapter does
			List<MovementEntity> page = new ArrayList<MovementEntity>();
			// On a parse error page stays empty, so the steps below add nothing but still send the
			// count.
			try {
				page = MovementEntity.getMovementList(new JSONObject(
						data), "list");
			} catch (Exception e) {
				mPullToRefreshView.onRefreshComplete();
				e.printStackTrace();
			}
			if (!"0".equals(state) || msg.length() <= 0) {
				if ("1".equals(state)) {
					myAdapter.addNewItem(page);
					movementList.addAll(0, page);
					myAdapter.notifyDataSetChanged();

					// Restores this tab as the one to reopen.
					Constants.collectTab = 1;
					//获取最新活动数量
					Message msgs = new Message();
					msgs.what = 4;
					myHandler.sendMessage(msgs);
				}
			}
			mPullToRefreshView.onRefreshComplete();
		} else if (url.equals(GET_MOVEMENT_MORE_LIST)) {
			List<MovementEntity> page = new ArrayList<MovementEntity>();
			try {
				page = MovementEntity.getMovementList(new JSONObject(
						data), "list");
			} catch (Exception e) {
				mPullToRefreshView.onRefreshComplete();
				e.printStackTrace();
			}
			if (!"0".equals(state) || msg.length() <= 0) {
				if ("1".equals(state)) {
					// Older entries go to the end of both the adapter and movementList; no count
					// is sent here.
					myAdapter.addMoreItem(page);
					movementList.addAll(page);
					myAdapter.notifyDataSetChanged();
				}
			}
			mPullToRefreshView.onRefreshComplete();
		}
	}

	/**
	 * Waits two seconds off the main thread, then on the main thread asks for entries newer than
	 * the first row.
	 */
	private class HeaderRefreshTask extends
			AsyncTask<Void, Void, String[]> {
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
				// With an empty list get(0) throws and leaves the timestamp empty, so the pull
				// just ends.
				timestampUpdate = String.valueOf(movementList.get(0).getTimestamp());
			} catch (Exception e) {
				e.printStackTrace();
				timestampUpdate = "";
			}
			
			if(timestampUpdate.length()>0){
				UserCollectMovementActivity.this.getMovementUpdateList();
			}else{
				runOnUiThread(new Runnable() {
					public void run() {
						mPullToRefreshView.onRefreshComplete();
					}
				});
			}
			
			super.onPostExecute(result);
		}
	}

	/**
	 * Same two-second wait as HeaderRefreshTask, then asks for entries older than the last row.
	 */
	private class FooterRefreshTask extends
			AsyncTask<Void, Void, String[]> {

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
				// The last, oldest row shown.
				timestampMore = String.valueOf(movementList.get(
						movementList.size() - 1).getTimestamp());
			} catch (Exception e) {
				e.printStackTrace();
				timestampMore = "";
			}
			// With no rows the pull ends without a request.
			if (timestampMore.length() > 0) {
				UserCollectMovementActivity.this.getMovementMoreList();
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						mPullToRefreshView.onRefreshComplete();
					}
				});
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Message 4 stores the adapter's row count in Constants.activityCount and broadcasts it with
	 * the saved post and topic counts from Constants; UserCollectMainActivity rebuilds its tab
	 * labels from that broadcast.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent in;
			in = new Intent("njauaction_to_request_service");
			switch (msg.what) {
			case 4:{// 获取最新收藏活动的数量
				// Counts the rows the adapter shows now, so a row removed in onResume is already
				// left out.
				Constants.activityCount = String.valueOf(myAdapter.getCount());
				Intent inText = new Intent("njaushow_post_movement_num");
				inText.putExtra("post", Constants.numFavoritePost);
				inText.putExtra("movement", Constants.activityCount);
				inText.putExtra("subject", Constants.numFavoriteSubject);
				sendBroadcast(inText);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

}

/*
 * Shows the user's favourited posts in a pull-to-refresh list. onCreate loads the first page, and
 * every reply comes back through onHttpRequestSuccess, which compares the request URL with three
 * static URL strings to decide whether to replace postList, add items to its front or add them to
 * its end. Pulling down or up starts a task that waits two seconds, then builds a timestamped URL
 * from the first or last post's favourite time. A successful first-page reply also stores three
 * favourite counts in Constants and broadcasts them through myHandler.
 */
package com.solrifen.njau.activity.usercenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrifen.njau.R;
import com.solrifen.njau.activity.activities.DynamicUtil;
import com.solrifen.njau.activity.entity.DynamicParentEntity;
import com.solrifen.njau.activity.group.GroupHomeListAdapter;
import com.solrifen.njau.common.activity.UMActivity;
import com.solrifen.njau.util.BaseApplication;
import com.solrifen.njau.util.Constants;
import com.solrifen.njau.util.LogUtil;
import com.solrifen.njau.util.Time;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的收藏中的帖子列表页面
 */
public class UserCollectPostActivity extends UMActivity {
	private BaseApplication base;
	/**
	 * Replies are matched with equals against these strings, so a reply is only handled if its URL
	 * is exactly the string the request was sent with.
	 */
	private static String GET_POST_LIST = "/sid/userCenterService/vid/getFavoriteList?pageType=pre";
	/**
	 * Rebuilt on every pull. Because it is static, a reply is only recognised if its URL matches
	 * the most recently built string.
	 */
	private static String GET_POST_UPDATE_LIST = "";
	private static String GET_POST_MORE_LIST = "";
	private PullToRefreshListView mPullToRefreshView;
	private ListView listView;
	private GroupHomeListAdapter myAdapter;
	SharedPreferences pres;
	public static boolean refresh = false;
	public static int pos = -1;
	/**
	 * The refresh tasks set these from the first and last post's favourite time just before each
	 * pull request is built.
	 */
	private String timestampUpdate = "";
	private String timestampMore = "";
	List<DynamicParentEntity> postList = new ArrayList<DynamicParentEntity>();
	/**
	 * Message 4 broadcasts the current post, activity and subject counts from Constants under the
	 * action "njaushow_post_movement_num".
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intentService = new Intent("njauaction_to_request_service");
			switch (msg.what) {
			case 4:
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
		setContentView(2130903327);
		base = (BaseApplication) getApplication();
		
		findView();
		pres = PreferenceManager.getDefaultSharedPreferences(this);
		// Sets the shared collection tab index to 0; the subject page sets it to 2 in the same
		// way.
		Constants.collectTab = 0;
		Constants.postType = "";
		// The reply, not onCreate, calls fillView, because postList is only filled when the
		// first-page reply arrives.
		getPostList();
		addListener();
	}
	
	private void getPostList() {
		// The first-page branch of onHttpRequestSuccess dismisses this dialog, including when
		// parsing fails.
		base.showProgressDialog(this);
		get(GET_POST_LIST);
	}
	
	private void getPostUpdateList() {
		// Example: timestampUpdate "1500" gives "...getFavoriteList?pageType=pre&timestamp=1500",
		// which is then the only URL the update branch accepts.
		GET_POST_UPDATE_LIST = "/sid/userCenterService/vid/getFavoriteList?pageType=pre&timestamp=" + timestampUpdate;
		get(GET_POST_UPDATE_LIST);
	}
	
	private void getPostMoreList() {
		// Uses pageType=more with the oldest loaded time, so the server is asked for items after
		// the last row shown.
		GET_POST_MORE_LIST = "/sid/userCenterService/vid/getFavoriteList?pageType=more&timestamp=" + timestampMore;
		get(GET_POST_MORE_LIST);
	}
	
	private void findView() {
		mPullToRefreshView = (PullToRefreshListView) findViewById(R.id.lv_fragment_list);
		listView = mPullToRefreshView.getRefreshableView();
	}
	
	/**
	 * Builds a new adapter each time and replaces the old one. An empty or null postList clears
	 * the list.
	 */
	private void fillView() {
		if (postList != null && postList.size() > 0) {
			listView.setAdapter(null);
			// imageLoader and the three option objects are not declared here, so they are
			// inherited from UMActivity.
			myAdapter = new GroupHomeListAdapter(this, postList, imageLoader, options, circularOptions, roundOptions, pres);
			listView.setAdapter(myAdapter);
		} else {
			listView.setAdapter(null);
		}
	}
	
	private void addListener() {
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.setLastUpdatedLabel(Time.getUptateTime(UserCollectPostActivity.this));
				new HeaderRefreshTask().execute();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling up clears the "last updated" label that pulling down sets.
				refreshView.setLastUpdatedLabel("");
				new FooterRefreshTask().execute();
			}
		});
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the first page each time the activity restarts after being stopped, replacing
		// postList with the server's current list.
		getPostList();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Resets the shared tab index to 0 when the back key is pressed, before the normal
			// back handling runs.
			Constants.collectTab = 0;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onHttpRequestSuccess(Object obj, String url, String state,
			String status, String data, String msg) {
		super.onHttpRequestSuccess(obj, url, state, status, data, msg);
		JSONObject json;
		// Only the three known URLs are handled; a reply with any other URL is ignored here.
		if (url.equals(GET_POST_LIST)) {
			try {
				json = new JSONObject(data);
				// A missing or null count is stored as an empty string, not as "0".
				Constants.numFavoriteSubject = json.isNull("numFavoriteSubject") ? "" : json.getString("numFavoriteSubject");
				Constants.numFavoritePost = json.isNull("numFavoritePost") ? "" : json.getString("numFavoritePost");
				Constants.activityCount = json.isNull("activityCount") ? "" : json.getString("activityCount");
				LogUtil.getLogger().d("numFavoriteSubject=" + Constants.numFavoriteSubject);
				LogUtil.getLogger().d("numFavoritePost=" + Constants.numFavoritePost);
				LogUtil.getLogger().d("activityCount=" + Constants.activityCount);
				// If parsing throws, postList keeps its earlier contents and the state check below
				// still runs.
				postList = DynamicUtil.resolveDynamicList(json, "list");
			} catch (Exception e) {
				base.dismissProgressDialog();
				e.printStackTrace();
			}
			// Only state "1" updates the screen. Any other state leaves the current list and
			// counts on screen unchanged.
			if ("0".equals(state) && msg.length() > 0) {
			} else if ("1".equals(state)) {
				// Sends the broadcast before fillView, so listeners get the counts that were just
				// parsed.
				Constants.collectTab = 0;
				Message msgs = new Message();
				msgs.what = 4;
				myHandler.sendMessage(msgs);
				fillView();
			}
			base.dismissProgressDialog();
		} else if (url.equals(GET_POST_UPDATE_LIST)) {
			List<DynamicParentEntity> postListUpdate = new ArrayList<DynamicParentEntity>();
			try {
				postListUpdate = DynamicUtil.resolveDynamicList(new JSONObject(data), "list");
			} catch (Exception e) {
				mPullToRefreshView.onRefreshComplete();
				e.printStackTrace();
			}
			if ("0".equals(state) && msg.length() > 0) {
			} else if ("1".equals(state)) {
				if (postListUpdate != null && postListUpdate.size() > 0) {
					// New items go first and the old ones follow. For example, postList [C, B]
					// with an update of [E, D] becomes [E, D, C, B].
					postListUpdate.addAll(postList);
					postList = postListUpdate;
					myAdapter.addNewItem(postList);
					myAdapter.notifyDataSetChanged();
				}
			}
			// Ends the pull animation whatever the state or parse result.
			mPullToRefreshView.onRefreshComplete();
		} else if (url.equals(GET_POST_MORE_LIST)) {
			List<DynamicParentEntity> postListMore = new ArrayList<DynamicParentEntity>();
			try {
				postListMore = DynamicUtil.resolveDynamicList(new JSONObject(data), "list");
			} catch (Exception e) {
				mPullToRefreshView.onRefreshComplete();
				e.printStackTrace();
			}
			if ("0".equals(state) && msg.length() > 0) {
			} else if ("1".equals(state)) {
				if (postListMore != null && postListMore.size() > 0) {
					// Older items are appended to the end of the existing list.
					postList.addAll(postListMore);
					myAdapter.addMoreItem(postList);
					myAdapter.notifyDataSetChanged();
				}
			}
			mPullToRefreshView.onRefreshComplete();
		}
	}
	
	/**
	 * Waits two seconds off the UI thread, then on the UI thread requests the page after the last
	 * loaded post. If postList is empty or its last item has no entity, the exception leaves
	 * timestampMore empty and the pull only ends.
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
				// For example, a last favourite time of 1400 leads to the request
				// "...getFavoriteList?pageType=more&timestamp=1400".
				timestampMore = String.valueOf(postList.get(postList.size() - 1).getDynamicMessageEntity().getTimeFavorite());
			} catch (Exception e) {
				e.printStackTrace();
				timestampMore = "";
			}
			if (timestampMore.length() > 0) {
				getPostMoreList();
			} else {
				// onPostExecute already runs on the UI thread, so runOnUiThread runs this at once.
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
	 * Works like FooterRefreshTask but takes the first, newest post's time and asks for newer
	 * items with pageType=pre.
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
				// An empty postList throws here, so no update request is sent until at least one
				// post is loaded.
				timestampUpdate = String.valueOf(postList.get(0).getDynamicMessageEntity().getTimeFavorite());
			} catch (Exception e) {
				e.printStackTrace();
				timestampUpdate = "";
			}
			if (timestampUpdate.length() > 0) {
				getPostUpdateList();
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
